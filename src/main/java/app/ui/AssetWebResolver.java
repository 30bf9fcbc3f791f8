/*
 * Serves files from a local directory to a WebView as a WebViewAssetLoader PathHandler. handle
 * canonicalises the requested path, confines it to the root, maps a directory to its index.html,
 * and passes the file to buildResponse. buildResponse picks a MIME type by file name and streams
 * most files as they are. HTML is read whole as UTF-8 and rewritten by OfflineHtmlRewriter against
 * its base path and the offline asset URL. Every success carries a wildcard CORS header and
 * no-cache, and each failure becomes an empty 404.
 */
package app.ui;

import android.webkit.WebResourceResponse;
import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;
import androidx.webkit.WebViewAssetLoader.PathHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AssetWebResolver implements PathHandler {
    public static final MimeTypes Companion = new MimeTypes(null);
    public final File root;

    public AssetWebResolver(File root) {
        Intrinsics.checkNotNullParameter(root, "root");
        this.root = root;
    }

    public static WebResourceResponse buildResponse(File file, String path) throws FileNotFoundException {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        Companion.getClass();
        String mimeType = MimeTypes.mimeFor(name);
        // Both headers go on every successful response, HTML or not.
        Map headers = MapsKt.mapOf(new Pair("Access-Control-Allow-Origin", "*"), new Pair("Cache-Control", "no-cache"));
        if (Intrinsics.areEqual(mimeType, "text/html")) {
            // Derives the directory of the page for the rewriter. For example,
            // "docs/guide/index.html" loses "/index.html" and gives "docs/guide", and a bare
            // "index.html" loses its second suffix and gives "". Leading and trailing '/' are then
            // trimmed.
            String basePath = StringsKt.trim(StringsKt.removeSuffix(StringsKt.removeSuffix(path, "/index.html"), "index.html"), '/');
            List<String> list = OfflineHtmlRewriter.supportedLanguages;
            String html = FilesKt.readText(file, Charsets.UTF_8);
            // The whole HTML file is held in memory for the rewrite. Its length afterwards is that
            // of the rewritten text, not of the file.
            byte[] bytes = OfflineHtmlRewriter.rewriteHtml(html, basePath, "https://appassets.androidplatform.net/offline/", true).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            return new WebResourceResponse("text/html", "utf-8", 200, "OK", headers, new ByteArrayInputStream(bytes));
        }
        return new WebResourceResponse(mimeType, (StringsKt.startsWith(mimeType, "text/", false) || StringsKt.contains(mimeType, "javascript", false) || StringsKt.contains(mimeType, "json", false) || Intrinsics.areEqual(mimeType, "application/wasm") || StringsKt.contains(mimeType, "xml", false)) ? "utf-8" : null, 200, "OK", headers, new FileInputStream(file));
    }

    public static WebResourceResponse notFoundResponse() {
        Map singletonMap = Collections.singletonMap("Access-Control-Allow-Origin", "*");
        Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(...)");
        // An empty body keeps the 404 cheap. The CORS header is still sent so cross-origin fetches
        // see the status.
        return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", singletonMap, new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Resolves path under root. A path that leaves root or names no file gives the 404; a
     * directory is served through its index.html.
     */
    @Override
    public WebResourceResponse handle(String path) {
        // A null path is treated as the root itself.
        String rel = path == null ? "" : path;
        try {
            File base = this.root.getCanonicalFile();
            File file = new File(base, rel).getCanonicalFile();
            // Canonical paths collapse ".." and symlinks before the check. Requiring the separator
            // after base stops a sibling such as "/data/site2" from passing as "/data/site". For
            // example, "../site2/x" resolves outside the root and gets the 404.
            if (!file.equals(base) && !file.getPath().startsWith(base.getPath() + File.separator)) {
                return notFoundResponse();
            }
            if (file.isDirectory()) {
                file = new File(file, "index.html");
                // Keeps rel in step with the file so buildResponse strips it back to the
                // directory. "" and "docs/" give "index.html" and "docs/index.html", and "docs"
                // gives "docs/index.html".
                rel = (rel.isEmpty() || rel.endsWith("/")) ? rel + "index.html" : rel + "/index.html";
            }
            if (!file.isFile()) {
                return notFoundResponse();
            }
            return buildResponse(file, rel);
        } catch (java.io.IOException e) {
            return notFoundResponse();
        }
    }
}
