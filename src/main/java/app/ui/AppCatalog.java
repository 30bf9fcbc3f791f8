package app.ui;

import java.util.LinkedHashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class AppCatalog {
    public static final List<App> apps;
    /**
     * Maps a lower-case engine key to a pair of (display name, query prefix). `LinkedHashMap`
     * keeps the three engines in the order they were added.
     */
    public static final LinkedHashMap<String, kotlin.Pair<String, String>> searchEngines;

    static {
        List list = CollectionsKt.listOf(new App[]{new App("afro-email", "Afro.Email", "Messagerie pro souveraine", "https://afro.email/mailbox"), new App("mail", "Messagerie", "Bo\u00eete Afro.Email", "https://afro.email/mailbox"), new App("campaigns", "Campagnes", "Afro.Campaigns", "https://afro.email/campaigns"), new App("near", "Baobab Near", "Chat proche (BT) + amis + distant", "baobab://near"), new App("qr", "QR Baobab", "Logo, couleurs & export PNG", "baobab://qr"), new App("music", "Musique", "Playlists liées à un dossier local", "baobab://music"), new App("tara", "Tara Money", "Paiements WhatsApp, Dikalo, Orange & MTN", "https://taramoney.com"), new App("jeux", "Jeux", "Koralis Games — hors ligne", "baobab://jeux"), new App("nordevex", "KORALIS", "Ingénierie & produits", "https://koralis.example"), new App("dikalo", "Dikalo", "Messages et communautés", "https://dklo.co"), new App("updates", "Desktop", "macOS & Windows", "https://updates.koralis.example/")});
        apps = list;
        kotlin.Pair[] pairArr = new kotlin.Pair[3];
        kotlin.Pair duckDuckGo = new kotlin.Pair("DuckDuckGo", "https://duckduckgo.com/?q=");
        pairArr[0] = new kotlin.Pair("duckduckgo", duckDuckGo);
        kotlin.Pair google = new kotlin.Pair("Google", "https://www.google.com/search?q=");
        pairArr[1] = new kotlin.Pair("google", google);
        kotlin.Pair bing = new kotlin.Pair("Bing", "https://www.bing.com/search?q=");
        pairArr[2] = new kotlin.Pair("bing", bing);
        // `mapCapacity(3)` sizes the map so that the three puts below fit without a resize.
        LinkedHashMap linkedHashMap = new LinkedHashMap(MapsKt.mapCapacity(3));
        for (int i = 0; i < 3; i++) {
            kotlin.Pair entry = pairArr[i];
            linkedHashMap.put(entry.getFirst(), entry.getSecond());
        }
        searchEngines = linkedHashMap;
    }

    public static String resolveRoute(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (StringsKt.startsWith(url, "baobab://settings", false)) {
            url = "baobab://settings";
        } else if (StringsKt.startsWith(url, "baobab://library", false)) {
            url = "baobab://library";
        } else {
            // Both the "jeux" and "games" prefixes collapse to the same route.
            if (StringsKt.startsWith(url, "baobab://jeux", false) || StringsKt.startsWith(url, "baobab://games", false)) {
                url = "baobab://jeux";
            } else {
                if (StringsKt.startsWith(url, "baobab://near", false)) {
                    url = "baobab://near";
                } else {
                    if (StringsKt.startsWith(url, "baobab://qr", false)) {
                        url = "baobab://qr";
                    } else {
                        if (StringsKt.startsWith(url, "baobab://music", false)) {
                            url = "baobab://music";
                        } else if (!GameCatalog.isKnownRoute(url) && StringsKt.startsWith(url, "baobab://", false)) {
                            // Unknown internal pages fall back to the new tab page.
                            url = "baobab://newtab";
                        }
                    }
                }
            }
        }
        return url;
    }

    public static boolean isInternalUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        return StringsKt.startsWith(url, "baobab://", false);
    }

    /** Address-bar text for a url: the new-tab page shows an empty bar, anything else the url itself. */
    public static String displayUrl(String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        return isNewTabUrl(url) ? "" : url;
    }

    /** True for a blank url, baobab://newtab and internal pages that fall back to the new tab page. */
    public static boolean isNewTabUrl(String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        return kotlin.text.StringsKt.isBlank(url) || url.startsWith("baobab://newtab") || "baobab://newtab".equals(resolveRoute(url));
    }
}
