/*
 * Handles taps on a message's media. Kind 0 opens an already downloaded file, and any other kind
 * plays or fetches a voice note. For playback, a file already on disk goes straight to
 * toggleAudio. Otherwise a ScreenBuilder callback receives one of three things: the local path,
 * null when nothing can be fetched, or whatever a GroupCreateTask delivers. That task runs on a
 * new thread with the trimmed server URL, store and media id.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

public final class MediaClickListener implements View.OnClickListener {
    public final int kind;
    public final NearMessage msg;
    public final NearHubScreen host;

    public MediaClickListener(int kind, NearMessage msg, NearHubScreen host) {
        this.kind = kind;
        this.msg = msg;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            Intrinsics.checkNotNullParameter(msg, "$msg");
            Intrinsics.checkNotNullParameter(host, "this$0");

            var mediaLocalPath = msg.mediaLocalPath;
            boolean exists = false;
            File file = null;

            // The path counts only if it names an existing regular file. A stale path falls
            // through to fetching.
            if (mediaLocalPath != null && new File(mediaLocalPath).isFile()) {
                file = new File(mediaLocalPath);
            }

            var path = file != null ? mediaLocalPath : null;

            if (path != null) {
                host.toggleAudio(msg.id, path, msg.peerId);
                return;
            }

            host.toast("Téléchargement du vocal…");

            var cb = new ScreenBuilder(host, 2, msg);
            var ctx = host.activity;

            Intrinsics.checkNotNullParameter(ctx, "ctx");

            var store = host.store;

            Intrinsics.checkNotNullParameter(store, "store");

            // Checks the file again, so a path that now exists is handed to the callback without a
            // fetch.
            if (mediaLocalPath != null && new File(mediaLocalPath).isFile()) exists = true;
            if (exists) {
                cb.finish(mediaLocalPath);
                return;
            }

            var mediaId = msg.mediaId;

            if (mediaId != null && !StringsKt.isBlank(mediaId)) {
                var builder = new StringBuilder();

                // Removes surrounding whitespace, then trailing slashes, so " x/// " becomes "x".
                // A blank API URL leaves the builder empty.
                builder.append(
                        StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), new char[]{'/'}));

                var noServer = builder.length() == 0;

                if (noServer) {
                    cb.finish(null);
                    return;
                }

                // A fetch needs an active network that reports the internet capability. A missing
                // service, network or capability set counts as offline, and the callback finishes
                // with null.
                var hasInternet = false;
                var manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                var cm = manager instanceof ConnectivityManager ? (ConnectivityManager) manager : null;

                if (cm != null) {
                    var net = cm.getActiveNetwork();
                    if (net != null) {
                        var caps = cm.getNetworkCapabilities(net);
                        if (caps != null) hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    }
                }
                if (!hasInternet) {
                    cb.finish(null);
                    return;
                }
                var fetchTask = new GroupCreateTask(builder.toString(), store, mediaId, msg, cb);
                // The fetch runs off the UI thread, and the click returns without waiting for it.
                new Thread(() -> fetchTask.invoke()).start();
                return;
            }

            // A missing or blank media id cannot be fetched.
            cb.finish(null);
            return;
        }

        Intrinsics.checkNotNullParameter(msg, "$msg");
        Intrinsics.checkNotNullParameter(host, "this$0");

        var mediaLocalPath = msg.mediaLocalPath;

        if (mediaLocalPath != null) {
            var mime = msg.mime;
            host.openFile(mediaLocalPath, mime != null ? mime : "*/*");
        } else host.toast("Fichier non téléchargé");

        return;
    }
}
