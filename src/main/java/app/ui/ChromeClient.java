/*
 * Connects WebView browser-chrome events to MainActivity. A new-window request gets a fresh
 * WebView, handed back through the message's transport, with a UrlInterceptClient built from the
 * originating view and the activity. Load progress drives the activity's progress bar, and
 * non-blank page titles are written to the currently active tab. The activity's webView and
 * progress fields are read directly, so they must be set before the matching events arrive, or an
 * uninitialized-property exception is thrown.
 */
package app.ui;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class ChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Object transport = message != null ? message.obj : null;
        WebView.WebViewTransport webViewTransport = transport instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) transport : null;
        // Returning false tells WebView that no window was created, for example when the message
        // is null or carries some other object.
        if (webViewTransport == null) {
            return false;
        }
        MainActivity mainActivity = this.activity;
        // A null originating view falls back to the activity's main webView.
        if (webView == null && (webView = mainActivity.webView) == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
        WebView popupView = new WebView(webView.getContext());
        popupView.setWebViewClient(new UrlInterceptClient(webView, mainActivity));
        webViewTransport.setWebView(popupView);
        // This must come after setWebView, because sending the message is what hands the new view
        // back to WebView for the popup.
        message.sendToTarget();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        MainActivity mainActivity = this.activity;
        ProgressBar progressBar = mainActivity.progress;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        progressBar.setProgress(newProgress);
        View view = mainActivity.progress;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        // The bar is shown only for progress from 1 to 99, so both 0 and 100 hide it.
        view.setVisibility((1 <= newProgress && newProgress < 100) ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        // A null or whitespace-only title leaves the tab's previous title in place.
        if (title == null || StringsKt.isBlank(title)) {
            return;
        }
        MainActivity mainActivity = this.activity;
        // The title goes to the active tab, whichever view fired the event, so activeTabIndex must
        // point inside tabs.
        Tab tab = mainActivity.tabs.get(mainActivity.activeTabIndex);
        tab.title = title;
    }
}
