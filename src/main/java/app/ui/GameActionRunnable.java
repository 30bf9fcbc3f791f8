/*
 * Runs one step of starting, updating, downloading or removing a game pack, chosen by the action
 * code, with the activity and game carried along. The downloader steps (0, 1, 5, 6 and default)
 * call the activity's gameCache. Each then posts its follow-up to the UI thread with
 * runOnUiThread: either another instance of this class (step 2, 3 or 4), a ToastMessageTask, a
 * ToastTask or a MainActivityTask. Steps 2, 3 and 4 only show a toast or start the game, and they
 * are the steps posted to the UI thread. Every downloader step throws an uninitialized-property
 * exception if gameCache has not been set.
 */
package app.ui;

import android.widget.Toast;

import com.nordevex.baobab.MainActivity;

import kotlin.Pair;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import org.json.JSONObject;

import kotlin.io.FilesKt;

public final class GameActionRunnable implements Runnable {
    /**
     * The codes are: 0 downloads then starts; 1 updates only if needed, then starts; 2 shows the
     * update toast; 3 and 4 start the game; 5 downloads and reports; 6 deletes the pack; any other
     * value downloads and reports with the game attached.
     */
    public final int action;
    public final MainActivity activity;
    public final CowryGame game;

    public GameActionRunnable(MainActivity activity, CowryGame game, int action) {
        this.action = action;
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                GameDownloader gameDownloader = this.activity.gameCache;
                if (gameDownloader != null) {
                    // The download result is ignored here, so the game is started through step 4
                    // whether or not the download succeeded.
                    gameDownloader.download(game.id);
                    this.activity.runOnUiThread(new GameActionRunnable(this.activity, this.game, 4));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                    throw null;
                }
            }
            case 1: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                GameDownloader gameDownloader = this.activity.gameCache;
                if (gameDownloader != null) {
                    String id = game.id;
                    if (gameDownloader.needsUpdate(id)) {
                        // The toast is posted before the download begins, so it can appear while
                        // the download is still running.
                        this.activity.runOnUiThread(new GameActionRunnable(this.activity, this.game, 2));
                        // The field is read again rather than reusing the local, so it must still
                        // be set at this point.
                        GameDownloader currentDownloader = this.activity.gameCache;
                        if (currentDownloader != null) {
                            currentDownloader.download(id);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                            throw null;
                        }
                    }
                    // This is posted on both paths, so the game starts after any needed update
                    // finishes, or at once when no update is needed.
                    this.activity.runOnUiThread(new GameActionRunnable(this.activity, this.game, 3));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                    throw null;
                }
            }
            case 2: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                // The toast is short and only announces the update; nothing waits for it.
                Toast.makeText(this.activity, "Mise à jour pack " + game.name + "…", Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                // Identical to step 4; both start the game through the activity's static helper.
                MainActivity.startGame(this.activity, game);
                break;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                MainActivity.startGame(this.activity, game);
                break;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                GameDownloader gameDownloader = this.activity.gameCache;
                if (gameDownloader != null) {
                    // download returns a pair of a Boolean success flag and a message. The flag is
                    // unboxed, so it must not be null.
                    Pair result = gameDownloader.download(game.id);
                    boolean success = ((Boolean) result.getFirst()).booleanValue();
                    String message = (String) result.getSecond();
                    // The outcome reaches the user through ToastMessageTask on the UI thread.
                    // Unlike the default step, the game itself is not passed on.
                    this.activity.runOnUiThread(new ToastMessageTask(this.activity, message, success));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                    throw null;
                }
            }
            case 6: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                GameDownloader gameDownloader = this.activity.gameCache;
                if (gameDownloader != null) {
                    String id = game.id;
                    Intrinsics.checkNotNullParameter(id, "id");
                    // Looks the id up in the catalog; the entry's pathSlug gives the pack's folder
                    // name under the mirror directory.
                    CowryGame catalogEntry = GameCatalog.findGame(id);
                    // For an id missing from the catalog, no files or manifest entries are
                    // touched, but MainActivityTask action 5 is still posted.
                    if (catalogEntry != null) {
                        File gameDir = new File(gameDownloader.mirrorDir(), GameCatalog.pathSlug(catalogEntry));
                        if (gameDir.exists()) {
                            FilesKt.deleteRecursively(gameDir);
                        }
                        // The game's key is dropped from the manifest's games object. If that
                        // object is absent, the manifest is rewritten unchanged.
                        JSONObject manifest = gameDownloader.loadManifest();
                        JSONObject games = manifest.optJSONObject("games");
                        if (games != null) {
                            games.remove(id);
                        }
                        // The manifest path is built here as games-cache/manifest.json under the
                        // app files directory. mkdirs creates the folder when it is missing, and
                        // writeText replaces the whole file as UTF-8.
                        File file = new File(new File(gameDownloader.context.getFilesDir(), "games-cache"), "manifest.json");
                        file.getParentFile().mkdirs();
                        FilesKt.writeText(file, manifest.toString(), Charsets.UTF_8);
                    }
                    this.activity.runOnUiThread(new MainActivityTask(this.activity, 5));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                    throw null;
                }
            }
            default: {
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                CowryGame game = this.game;
                Intrinsics.checkNotNullParameter(game, "$game");
                GameDownloader gameDownloader = this.activity.gameCache;
                if (gameDownloader != null) {
                    Pair result = gameDownloader.download(game.id);
                    boolean success = ((Boolean) result.getFirst()).booleanValue();
                    String message = (String) result.getSecond();
                    // Same as step 5, except that ToastTask also receives the game along with the
                    // message and flag.
                    this.activity.runOnUiThread(new ToastTask(this.activity, message, success, this.game));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                    throw null;
                }
            }
        }
    }
}
