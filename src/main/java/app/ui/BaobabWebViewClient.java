package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nordevex.baobab.MainActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * The browser's WebView client: serves the offline game routes through the asset loader, blocks
 * tracker hosts when that setting is on, hands baobab:// links and other apps' schemes off, keeps
 * the current tab and address bar in step with the page, and records visited pages in the history
 * (not for private tabs).
 */
public final class BaobabWebViewClient extends WebViewClient {
    /** Oldest entries beyond this many are dropped from the history. */
    public static final int MAX_HISTORY = 500;
    public final MainActivity activity;

    public BaobabWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String host = url.getHost();
        // Tracker requests get an empty answer instead of reaching the network.
        if (activity.blockTrackers && host != null && DomainFilter.matchesDomain(host, DomainFilter.trackerDomains)) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        // https://appassets.androidplatform.net/offline/, /jeu/ and /cowry-ludo/ come from the games
        // folder; anything else goes to the network (null).
        return activity.assetLoader.shouldInterceptRequest(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String url = uri.toString();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(java.util.Locale.ROOT);
        if (scheme.equals("baobab")) {
            activity.navigate(url, true);
            return true;
        }
        if (scheme.equals("http")) {
            // "HTTPS uniquement" also applies to links, except the local game server.
            if (activity.httpsOnly && !url.startsWith("http://127.0.0.1") && !url.startsWith("http://localhost")) {
                view.loadUrl("https://" + url.substring("http://".length()));
                return true;
            }
            return false;
        }
        if (scheme.equals("https") || scheme.equals("about") || scheme.equals("data") || scheme.equals("blob")
                || scheme.equals("javascript") || scheme.equals("file") || scheme.isEmpty()) {
            return false;
        }
        // mailto:, tel:, intent:, whatsapp: and the like open in another app.
        try {
            Intent intent = scheme.equals("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
            Toast.makeText(activity, "Aucune application pour ouvrir ce lien", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the page shown in the current tab updates it; a page loading behind a hub screen
        // leaves the tab alone.
        if (url == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        Tab tab = activity.tabs.get(activity.activeTabIndex);
        tab.url = url;
        if (!activity.fullscreenActive) {
            activity.addressBar.setText(AppCatalog.displayUrl(url));
        }
        activity.updateNavButtons();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (url == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        Tab tab = activity.tabs.get(activity.activeTabIndex);
        String title = view.getTitle();
        if (title == null || title.trim().isEmpty() || title.equals(url)) {
            title = Uri.parse(url).getHost() == null ? url : Uri.parse(url).getHost();
        }
        if (url.equals(tab.url) && !GameCatalog.INSTANCE.isLocalUrl(url)) {
            tab.title = title;
        }
        if (!tab.isPrivate && isHistoryUrl(url)) {
            recordVisit(title, url);
        }
        // On the mail web pages (sign-in at inbox.example/login, MainMenuAction 2), the session the
        // page keeps is read back as {"token","refresh"}; ScriptResultCallback kind 0 stores it
        // and refreshes the inbox.
        if ("inbox.example".equals(Uri.parse(url).getHost())) {
            view.evaluateJavascript(MAIL_TOKEN_SCRIPT, new ScriptResultCallback(activity, 0));
        }
        activity.updateNavButtons();
    }

    /** Reads the mail web app's stored session (localStorage) as JSON text. */
    static final String MAIL_TOKEN_SCRIPT = "(function(){try{var s=window.localStorage;"
            + "return JSON.stringify({token:s.getItem('accessToken')||s.getItem('token')||'',"
            + "refresh:s.getItem('refreshToken')||''});}catch(e){return '';}})()";

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        String url = request.getUrl().toString();
        // A local game page that fails to load usually means a damaged pack.
        if (request.isForMainFrame() && (url.startsWith("http://127.0.0.1:") || url.startsWith("http://localhost:"))) {
            new MainActivityTask(activity, 6).run();
        }
    }

    /** Web pages only: not the local game server, the offline asset routes or internal pages. */
    public static boolean isHistoryUrl(String url) {
        return (url.startsWith("http://") || url.startsWith("https://"))
                && !url.startsWith("http://127.0.0.1")
                && !url.startsWith("http://localhost")
                && !url.startsWith("https://appassets.androidplatform.net/");
    }

    /** Newest first; a revisited address moves to the top instead of appearing twice. */
    public final void recordVisit(String title, String url) {
        ArrayList<HistoryEntry> history = activity.history;
        Iterator<HistoryEntry> iterator = history.iterator();
        while (iterator.hasNext()) {
            if (url.equals(iterator.next().url)) {
                iterator.remove();
            }
        }
        history.add(0, new HistoryEntry(UUID.randomUUID().toString(), title, url));
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        activity.saveHistory();
    }
}
