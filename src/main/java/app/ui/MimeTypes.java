/*
 * Maps a file name to a MIME type by its last extension, with application/octet-stream for
 * anything not listed.
 */
package app.ui;

import java.util.Locale;

/**
 * File-name extension to MIME type, for the offline game files served by the local server and
 * the WebView asset handler.
 */
public final class MimeTypes {

    public MimeTypes(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }

    public static String mimeFor(String fileName) {
        // Lowercasing with Locale.ROOT makes "PHOTO.PNG" match "png" under any device language. A
        // null name becomes empty and falls to the default.
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        // Only the part after the last dot counts. "a.tar.gz" gives "gz" and so the default, while
        // a name with no dot, or one ending in a dot, gives an empty extension.
        String ext = dot >= 0 ? name.substring(dot + 1) : "";
        switch (ext) {
            case "html": case "htm": return "text/html";
            case "js": case "mjs": return "application/javascript";
            case "json": case "webmanifest": return "application/json";
            case "css": return "text/css";
            case "txt": return "text/plain";
            case "xml": return "application/xml";
            case "wasm": return "application/wasm";
            case "svg": return "image/svg+xml";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "ico": return "image/x-icon";
            case "woff": return "font/woff";
            case "woff2": return "font/woff2";
            case "ttf": return "font/ttf";
            case "mp3": return "audio/mpeg";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/wav";
            default: return "application/octet-stream";
        }
    }
}
