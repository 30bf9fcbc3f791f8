/*
 * Runs one of five game actions for a game chosen in the main activity, selected by actionId when
 * this no-argument Kotlin lambda is invoked. Action 0 reloads the game's online page with the
 * WebView cache off and cleared. Action 1 opens the offline copy. Actions 2, 3 and any other id
 * hand the work to the activity's background executor as a GameActionRunnable in modes 5, 6 and 7;
 * actions 2 and other ids first show a short toast.
 */
package app.ui;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import com.nordevex.baobab.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class GameLaunchAction extends Lambda implements Function0 {
    /**
     * Picks the branch in runAction: 0 to 3 have their own branch, and any other value takes the
     * download branch.
     */
    public final int actionId;

    public GameLaunchAction(MainActivity activity, CowryGame game, int actionId) {
        super(0);
        this.actionId = actionId;
        this.activity = activity;
        this.game = game;
    }

    @Override
    public final Object invoke() {
        // Every actionId reaches runAction; the branches differ only inside runAction, and the
        // lambda always returns Unit.
        switch (actionId) {
            case 0: {
                runAction();
                return Unit.INSTANCE;
            }
            case 1: {
                runAction();
                return Unit.INSTANCE;
            }
            case 2: {
                runAction();
                return Unit.INSTANCE;
            }
            case 3: {
                runAction();
                return Unit.INSTANCE;
            }
            default: {
                runAction();
                return Unit.INSTANCE;
            }
        }
    }

    public final MainActivity activity;
    public final CowryGame game;

    public final void runAction() {
        MainActivity act = activity;
        CowryGame g = game;

        switch (actionId) {
            case 0:
            {
                // A null webView means the activity's lateinit property was never set, so this
                // throws UninitializedPropertyAccessException instead of reloading.
                WebView webView = act.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                WebView cacheView = act.webView;
                if (cacheView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // clearCache(true) also drops cached files on disk, so the reload cannot be served
                // from stale storage.
                cacheView.clearCache(true);
                Intrinsics.checkNotNullParameter(g, "game");
                String url = g.url;
                // Appends a changing query parameter so the request URL differs on each launch,
                // e.g. game/index.html becomes game/index.html?_baobab=12345, while
                // game/index.html?lang=fr becomes game/index.html?lang=fr&_baobab=12345.
                char sep = StringsKt.contains(url, '?', false) ? '&' : '?';
                StringBuilder sb = new StringBuilder();
                sb.append(url).append(sep).append("_baobab=").append(System.currentTimeMillis());
                act.navigate(sb.toString(), true);
                return;
            }
            case 1:
            {
                act.openOfflineGame(g);
                return;
            }
            case 2:
            {
                StringBuilder sb = new StringBuilder();
                // The toast text reads "Mise à jour <name>…" and is shown before the background
                // work starts.
                sb.append("Mise à jour ").append(g.name).append("…");
                Toast.makeText(act, sb.toString(), Toast.LENGTH_SHORT).show();
                act.backgroundExecutor.execute(new GameActionRunnable(act, g, 5));
                return;
            }
            case 3:
            {
                // Mode 6 is queued with no toast.
                act.backgroundExecutor.execute(new GameActionRunnable(act, g, 6));
                return;
            }
            default:
            {
                StringBuilder sb = new StringBuilder();
                // Any actionId other than 0 to 3 shows "Téléchargement <name>…" and queues mode 7.
                sb.append("Téléchargement ").append(g.name).append("…");
                Toast.makeText(act, sb.toString(), Toast.LENGTH_SHORT).show();
                act.backgroundExecutor.execute(new GameActionRunnable(act, g, 7));
            }
        }
    }
}
