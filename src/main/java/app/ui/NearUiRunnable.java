/*
 * Carries up to three untyped arguments and a kind code. run() casts the arguments to the types
 * that kind expects, then acts on a screen instance or on NearHubScreen's shared static state
 * (memberNames, currentChatKey, currentPeerName, mediaPlayer, playingKey, replyTarget). Callers
 * must pair each kind with matching arguments, because a mismatch fails with ClassCastException
 * when run() executes. Every kind except 9 touches views or toasts and so expects the main thread.
 * Kind 9 does blocking network I/O and then hands its result to the view's own queue.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Near hub's UI runnable with several kinds. Arguments (first, second, third) by kind:
 * 2 (Activity, ActionResult pull, ActionResult thread): toast the outcome;
 * 3 (Activity, String newName, String peerId): a mesh peer was renamed;
 * 4 (NearHubScreen, MediaPlayer, String peerId): audio playback ended: release, clear, redraw;
 * 5 (String downloadedPath or null, NearHubScreen, NearMessage): play the downloaded voice note;
 * 6 (NearHubScreen, ActionResult, PublicProfile or null): apply a fetched public profile;
 * 7 (NearHubScreen, ActionResult pull, ActionResult thread): toast the outcome and redraw;
 * 8 (NearHubScreen, ActionResult, String chatKey): media send result: toast and reopen the chat;
 * 9 (ImageView, String url, NearHubScreen): run off the UI thread: load a remote image into the
 *   view if its tag still names that url.
 */
public class NearUiRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Selects the branch in run(). Any value not listed makes run() return without effect.
     */
    public final int kind;

    public NearUiRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /**
     * Supplies chat titles when a chat is reopened. Example: a null currentPeerName with fallback
     * "Ami" gives "Ami".
     */
    private static String peerNameOr(String fallback) {
        String name = NearHubScreen.currentPeerName;
        return name == null ? fallback : name;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                Activity activity = (Activity) first;
                ActionResult pull = (ActionResult) second;
                ActionResult thread = (ActionResult) third;
                // A failed pull takes precedence over the thread result. If pull has ok=false and
                // message "X", the toast shows "X". If pull is null or succeeded, the thread's
                // message is shown instead. An empty message shows no toast.
                ActionResult shown = (pull != null && !pull.ok) ? pull : thread;
                if (shown != null && shown.message != null && shown.message.length() > 0) {
                    Toast.makeText(activity, shown.message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 3: {
                String newName = (String) second;
                String peerId = (String) third;
                // The first argument is not read here. A missing id or name leaves the shared
                // state untouched.
                if (peerId == null || newName == null) return;
                NearHubScreen.memberNames.put(peerId, newName);
                if (peerId.equals(NearHubScreen.currentChatKey)) {
                    NearHubScreen.currentPeerName = newName;
                }
                return;
            }
            case 4: {
                NearHubScreen owner = (NearHubScreen) first;
                MediaPlayer player = (MediaPlayer) second;
                String peerId = (String) third;
                // Errors from release are swallowed so the shared state below is still cleared.
                try {
                    player.release();
                } catch (Exception ignored) {
                }
                // The shared player is cleared only if it is still this one, so a player started
                // after it is kept.
                if (NearHubScreen.mediaPlayer == player) {
                    NearHubScreen.mediaPlayer = null;
                }
                NearHubScreen.playingKey = null;
                String chat = NearHubScreen.currentChatKey;
                // If no chat is open, the peer id from the third argument becomes the chat key.
                owner.openChat(chat == null ? peerId : chat, peerNameOr("Ami"), false);
                return;
            }
            case 5: {
                String path = (String) first;
                NearHubScreen owner = (NearHubScreen) second;
                NearMessage message = (NearMessage) third;
                // A null path means there is no local file, so a toast is shown instead of
                // playback.
                if (path == null) {
                    owner.toast("Vocal indisponible");
                    return;
                }
                owner.toggleAudio(message.id, path, message.peerId);
                return;
            }
            case 6: {
                NearHubScreen screen = (NearHubScreen) first;
                ActionResult result = (ActionResult) second;
                PublicProfile profile = (PublicProfile) third;
                // Every failure ends here, including an ok result that carries no profile. The
                // message is toasted only when one is present.
                if (result == null || !result.ok || profile == null) {
                    if (result != null && result.message != null) screen.toast(result.message);
                    return;
                }
                // A null or empty name leaves any existing entry in memberNames unchanged.
                if (profile.displayName != null && profile.displayName.length() > 0) {
                    NearHubScreen.memberNames.put(profile.userId, profile.displayName);
                }
                // The screen is redrawn even when no name was stored.
                screen.onRefresh.invoke();
                return;
            }
            case 7: {
                NearHubScreen owner = (NearHubScreen) first;
                ActionResult pull = (ActionResult) second;
                ActionResult thread = (ActionResult) third;
                // Makes the same choice as kind 2, but uses the screen's toast. The redraw runs
                // whatever the outcome.
                ActionResult shown = (pull != null && !pull.ok) ? pull : thread;
                if (shown != null && shown.message != null && shown.message.length() > 0) {
                    owner.toast(shown.message);
                }
                owner.onRefresh.invoke();
                return;
            }
            case 8: {
                NearHubScreen owner = (NearHubScreen) first;
                ActionResult result = (ActionResult) second;
                String chatKey = (String) third;
                // result must not be null, because its message is read without a check. The reply
                // target is cleared before the chat is reopened.
                NearHubScreen.replyTarget = null;
                owner.toast(result.message);
                owner.openChat(chatKey, peerNameOr("Ami"), false);
                return;
            }
            case 9: {
                final ImageView image = (ImageView) first;
                final String url = (String) second;
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting waits at most 10 s and each read at most 20 s. This bounds how
                    // long the calling thread can block.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    // Integer division keeps only the status class. 200 and 204 both give 2 and
                    // are decoded. 304 or 404 are skipped.
                    if (conn.getResponseCode() / 100 == 2) {
                        InputStream in = conn.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // On any failure bitmap stays null. The connection is released on every path.
                    if (conn != null) conn.disconnect();
                }
                // Nothing is posted on failure, so the view keeps whatever it already showed.
                if (bitmap == null) return;
                final Bitmap loaded = bitmap;
                image.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been given another url while this one loaded. The tag
                        // check drops such stale images.
                        if (url.equals(image.getTag())) {
                            image.setImageBitmap(loaded);
                        }
                    }
                });
                return;
            }
            default:
                return;
        }
    }
}
