/*
 * Handles clicks on the browser's toolbar and menu buttons, with one action per kind value fixed
 * at construction. Kinds 0 to 6 act on the main activity directly: a background task, the games
 * route, find, close find, back, forward, and reload-or-stop. Kind 7 and any other value open
 * dialogs whose choices go to MenuClickListener. Kinds 4 to 6 read the activity's WebView and
 * throw if it is uninitialised. Kinds 4 and 7 also use the shared tab list and activeTabIndex.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.nordevex.baobab.MainActivity;
import com.nordevex.baobab.R;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class MainMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Becomes 1 when the progress view is visible, which makes kind 6 stop loading instead of
        // reloading.
        int loading = 0;
        MainActivity host = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(host, "this$0");
                Toast.makeText(host, "Téléchargement…", Toast.LENGTH_SHORT).show();
                // The work runs on the activity's background executor. Only the toast is shown on
                // the click thread.
                host.backgroundExecutor.execute(new MainActivityTask(host, 3));
                return;
            case 1:
                Intrinsics.checkNotNullParameter(host, "this$0");
                // Fullscreen is switched off before navigating.
                host.applyFullscreen(false);
                host.navigate("baobab://jeux", true);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(host, "this$0");
                host.findInPage();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(host, "this$0");
                host.closeFindBar();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(host, "this$0");
                WebView webView = host.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                String url = webView.getUrl();
                View pageView = host.webView;
                if (pageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // A hidden WebView that still holds a web URL means an internal screen is covering
                // a real page. Back then puts that page back into the active tab instead of moving
                // through history. A null URL is stored as the new-tab route.
                boolean pageUnderHub = pageView.getVisibility() != View.VISIBLE && MainActivity.isWebUrl(url);
                ArrayList tabs = host.tabs;
                if (pageUnderHub) {
                    ((Tab) tabs.get(host.activeTabIndex)).url = url == null ? "baobab://newtab" : url;
                    host.renderPage();
                    return;
                }
                WebView historyView = host.webView;
                if (historyView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // Otherwise, WebView history is used first.
                if (historyView.canGoBack()) {
                    WebView backView = host.webView;
                    if (backView != null) {
                        backView.goBack();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                // With no history left, an internal route stays put, and any other URL falls back
                // to the new-tab route.
                if (AppCatalog.isInternalUrl(((Tab) tabs.get(host.activeTabIndex)).url)) {
                    return;
                }
                host.navigate("baobab://newtab", true);
                return;
            case 5:
                Intrinsics.checkNotNullParameter(host, "this$0");
                WebView forwardHistoryView = host.webView;
                if (forwardHistoryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // With nothing to go forward to, the click does nothing.
                if (forwardHistoryView.canGoForward()) {
                    WebView forwardView = host.webView;
                    if (forwardView != null) {
                        forwardView.goForward();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                return;
            case 6:
                Intrinsics.checkNotNullParameter(host, "this$0");
                View shownView = host.webView;
                if (shownView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // While the WebView is hidden, the button renders the home screen instead of
                // touching the page.
                if (shownView.getVisibility() != View.VISIBLE) {
                    host.renderHome();
                    return;
                }
                // The visible progress bar decides the action: stop while loading, reload
                // otherwise. An uninitialised progress view throws.
                View progressView = host.progress;
                if (progressView != null) {
                    if (progressView.getVisibility() == View.VISIBLE) {
                        loading = 1;
                    }
                    if (loading != 0) {
                        WebView stopView = host.webView;
                        if (stopView != null) {
                            stopView.stopLoading();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                    }
                    WebView reloadView = host.webView;
                    if (reloadView != null) {
                        reloadView.reload();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            case 7:
                Intrinsics.checkNotNullParameter(host, "this$0");
                ArrayList tabList = host.tabs;
                // Builds one two-line row per tab: the title with a private marker, then the
                // resolved route. Rows keep tab order, so a row's index matches its tab's index.
                ArrayList rows = new ArrayList(CollectionsKt.collectionSizeOrDefault(tabList, 10));
                Iterator it = tabList.iterator();
                while (it.hasNext()) {
                    Tab tab = (Tab) it.next();
                    StringBuilder sb = new StringBuilder();
                    sb.append(tab.title);
                    sb.append(tab.isPrivate ? " [Privé]" : "");
                    sb.append("\n");
                    sb.append(AppCatalog.resolveRoute(tab.url));
                    rows.add(sb.toString());
                }
                String[] rowTexts = (String[]) rows.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(host).setTitle("Onglets");
                // Row taps and the three buttons each get their own MenuClickListener kind. Kind 2
                // is for rows, and 3, 4 and 5 are for the buttons labelled new tab, private tab
                // and close tab.
                builder.setItems(rowTexts, new MenuClickListener(host, 2));
                builder.setPositiveButton("+ Onglet", new MenuClickListener(host, 3));
                builder.setNeutralButton("+ Privé", new MenuClickListener(host, 4));
                builder.setNegativeButton("Fermer onglet", new MenuClickListener(host, 5));
                builder.show();
                return;
            default:
                Intrinsics.checkNotNullParameter(host, "this$0");
                // AlertDialog passes the tapped entry's index to MenuClickListener kind 6. These
                // 13 positions must stay in step with how that listener reads the index.
                String[] entries = new String[13];
                entries[0] = "Nouvel onglet (Hub)";
                entries[1] = "Afro.Email";
                entries[2] = "Messagerie (panneau)";
                entries[3] = "Boîte web";
                entries[4] = "Campagnes";
                entries[5] = "Baobab Near";
                entries[6] = "Jeux (hors ligne)";
                // Only the find entry comes from a string resource, and the other entries are
                // fixed text.
                String findLabel = host.getString(R.string.find_in_page);
                Intrinsics.checkNotNullExpressionValue(findLabel, "getString(...)");
                entries[7] = findLabel;
                entries[8] = "Bibliothèque";
                entries[9] = "Ajouter / retirer favori";
                entries[10] = "Nouvel onglet privé";
                entries[11] = "Effacer les données";
                entries[12] = "Réglages";
                new AlertDialog.Builder(host).setTitle("Menu Baobab").setItems(entries, new MenuClickListener(host, 6)).setNegativeButton("Fermer", null).show();
                return;
        }
    }
}
