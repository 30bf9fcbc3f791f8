/*
 * Takes over every navigation the page starts: shouldOverrideUrlLoading returns true in all cases,
 * so the WebView never loads the URL itself. When the request carries a URL, its text is given to
 * a QrScanRunnable posted to the WebView.
 */
package app.ui;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordevex.baobab.MainActivity;

public final class UrlInterceptClient extends WebViewClient {
    public final WebView webView;
    public final MainActivity activity;

    public UrlInterceptClient(WebView view, MainActivity activity) {
        super();
        this.webView = view;
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request != null) {
            Uri url = request.getUrl();
            if (url != null) {
                String urlText = url.toString();
                if (urlText != null) {
                    QrScanRunnable task = new QrScanRunnable(activity, urlText, 1);
                    // post runs the task later on the WebView's thread, after this callback has
                    // returned.
                    webView.post(task);
                }
            }
        }
        return true;
    }
}
