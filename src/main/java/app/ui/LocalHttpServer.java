/*
 * Holds state for a small HTTP server over a root directory: a started flag, a port, a server
 * socket and a cached thread pool. The static writeResponse writes one complete HTTP/1.1 response,
 * status line, headers and body, to an output stream and flushes it.
 */
package app.ui;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class LocalHttpServer {
    public final File root;
    public final AtomicBoolean started;
    public volatile int port;
    public ServerSocket serverSocket;
    public final ExecutorService executor;

    public LocalHttpServer(File root) {
        Intrinsics.checkNotNullParameter(root, "root");
        this.root = root;
        this.started = new AtomicBoolean(false);
        this.executor = Executors.newCachedThreadPool();
    }

    public static void writeResponse(OutputStream outputStream, int code, String contentType, byte[] body, int len) throws IOException {
        String status;
        // Only 200, 403, 404 and 405 get a proper reason phrase; any other code, e.g. 500, is sent
        // as "500 Error".
        switch (code) {
            case 200:
                status = "OK";
                break;
            case 403:
                status = "Forbidden";
                break;
            case 404:
                status = "Not Found";
                break;
            case 405:
                status = "Method Not Allowed";
                break;
            default:
                status = "Error";
                break;
        }
        String ct = contentType;
        // Text-like types get an explicit UTF-8 charset: "application/json" becomes
        // "application/json; charset=utf-8", while "image/png" is left as is. The checks are
        // case-sensitive, so "TEXT/html" gets no charset.
        if (StringsKt.startsWith(contentType, "text/", false) || StringsKt.contains(contentType, "javascript", false) || StringsKt.contains(contentType, "json", false) || StringsKt.contains(contentType, "xml", false)) {
            ct = contentType.concat("; charset=utf-8");
        }
        StringBuilder headers = new StringBuilder();
        headers.append("HTTP/1.1 ").append(code);
        headers.append(" ").append(status).append("\r\n");
        headers.append("Content-Type: ").append(ct).append("\r\n");
        // Content-Length comes from len, not from body.length.
        headers.append("Content-Length: ").append(len).append("\r\n");
        headers.append("Access-Control-Allow-Origin: *\r\n");
        headers.append("Cache-Control: no-cache\r\n");
        // "Connection: close" means one response per connection, and the empty line ends the
        // header block.
        headers.append("Connection: close\r\n\r\n");
        String headerStr = headers.toString();
        Intrinsics.checkNotNullExpressionValue(headerStr, "toString(...)");
        Charset utf = Charsets.UTF_8;
        byte[] headerBytes = headerStr.getBytes(utf);
        Intrinsics.checkNotNullExpressionValue(headerBytes, "getBytes(...)");
        outputStream.write(headerBytes);
        // An empty body writes headers only, but the stream is still flushed.
        if (body.length != 0) {
            outputStream.write(body);
        }
        outputStream.flush();
    }
}
