package app.ui;

import android.widget.Toast;
import androidx.activity.DispatchRunnable;
import app.nearby.NearMessaging;
import com.nordevex.baobab.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class MainActivityTask implements Runnable {

    /**
     * Both paths store the same two values, so any int is accepted; values outside 0 to 9 reach
     * run's default branch.
     */
    public MainActivityTask(MainActivity activity, int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            this.actionId = mode;
            this.activity = activity;
            return;
        }
        this.actionId = mode;
        this.activity = activity;
    }

    public final int actionId;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (actionId) {
        case 0: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");
            // Clears the auto-open flag first, then re-renders only when the active tab is a Near
            // page.
            act.nearAutoOpened = false;
            // getOrNull yields null for an index out of range, e.g. -1 or one past the end, so a
            // missing tab just skips the render instead of throwing.
            Object activeTab = CollectionsKt.getOrNull(act.tabs, act.activeTabIndex);
            boolean isNear = false;
            if (activeTab != null) {
                String url = ((Tab) activeTab).url;
                if (url != null && StringsKt.startsWith(url, "baobab://near", false)) {
                    isNear = true;
                }
            }
            if (isNear) {
                act.renderNear();
            }
            return;
        }
        case 1: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");

            ChatRepository qrStore = act.qrStore;
            if (qrStore != null) {
                // A null result or any status other than exactly "paid", e.g. "pending", shows
                // nothing; only a paid result posts a ResultToastTask.
                QrPayResult result = qrStore.checkPendingPayments(act, false);
                if (result != null && Intrinsics.areEqual(result.status, "paid")) {
                    act.runOnUiThread(new ResultToastTask(result, act, 0));
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("qrStore");
            }
            return;
        }
        case 2: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");

            // The count lives in an IntRef because the same holder is handed to the
            // DispatchRunnable posted below.
            Ref.IntRef updated = new Ref.IntRef();

            List<CowryGame> games = GameCatalog.GAMES;
            Iterator<CowryGame> iter = games.iterator();
            while (iter.hasNext()) {
                CowryGame game = iter.next();
                // Checks every installed game except "scrabble" and downloads those needing an
                // update. The count holds the successful downloads for the UI task.
                if (!Intrinsics.areEqual(game.id, "scrabble")) {
                    GameDownloader cache = act.gameCache;
                    if (cache == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                        throw null;
                    }
                    String gameId = game.id;

                    // The downloader is read three times, and each read throws if gameCache was
                    // never set.
                    if (cache.getStatus(gameId).installed) {
                        GameDownloader updateChecker = act.gameCache;
                        if (updateChecker == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                            throw null;
                        }
                        if (updateChecker.needsUpdate(gameId)) {
                            GameDownloader downloader = act.gameCache;
                            if (downloader == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gameCache");
                                throw null;
                            }
                            // download returns a pair whose first element is the success flag.
                            if (((Boolean) downloader.download(gameId).getFirst())) {
                                updated.element++;
                            }
                        }
                    }
                }
            }
            // With zero successful updates nothing is posted to the UI thread.
            if (updated.element > 0) {
                act.runOnUiThread(new DispatchRunnable(act, 11, updated));
            }
            return;
        }
        case 3: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");

            GameDownloader cache = act.gameCache;
            if (cache != null) {
                List<CowryGame> games = GameCatalog.GAMES;
                int succeeded = 0;
                int failed = 0;
                Iterator<CowryGame> it = games.iterator();
                while (it.hasNext()) {
                    CowryGame game = it.next();
                    // Downloads every catalog game, including "scrabble", counting successes and
                    // failures. For example, 5 games with 1 failure post (4, 1).
                    if (((Boolean) cache.download(game.id).getFirst())) {
                        succeeded++;
                    } else {
                        failed++;
                    }
                }
                // The result is posted even when every download failed, e.g. (0, 5) for five
                // games.
                act.runOnUiThread(new SyncResultRunnable(act, succeeded, failed));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("gameCache");
            }
            return;
        }
        case 4: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");

            Object activeTab = CollectionsKt.getOrNull(act.tabs, act.activeTabIndex);
            boolean isNear = false;
            if (activeTab != null) {
                String url = ((Tab) activeTab).url;
                if (url != null && StringsKt.startsWith(url, "baobab://near", false)) {
                    isNear = true;
                }
            }
            if (isNear) {
                act.renderNear();
            }
            return;
        }
        case 5: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");
            // Shows the "Pack retiré" toast, then re-renders the games hub.
            Toast.makeText(act, "Pack retiré", Toast.LENGTH_SHORT).show();
            act.renderGamesHub();
            return;
        }
        case 6: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");
            // Long toast only; nothing is re-rendered.
            Toast.makeText(act, "Erreur jeu local — retéléchargez le pack", Toast.LENGTH_LONG).show();
            return;
        }
        case 7: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");
            // Branches 7 and 9 both delegate to maybeAutoOpenNear.
            MainActivity.maybeAutoOpenNear(act);
            return;
        }
        case 8: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");

            Object activeTab = CollectionsKt.getOrNull(act.tabs, act.activeTabIndex);
            boolean isNear = false;
            if (activeTab != null) {
                String url = ((Tab) activeTab).url;
                if (url != null && StringsKt.startsWith(url, "baobab://near", false)) {
                    isNear = true;
                }
            }
            if (isNear) {
                act.renderNear();
            }
            return;
        }
        case 9: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");
            MainActivity.maybeAutoOpenNear(act);
            return;
        }
        default: {
            MainActivity act = activity;
            Intrinsics.checkNotNullParameter(act, "this$0");

            NearHubScreen.companion.getClass();
            // Auto-opening runs only while a Near chat key is set and the active tab is a Near
            // page.
            if (NearHubScreen.currentChatKey != null) {
                Object activeTab = CollectionsKt.getOrNull(act.tabs, act.activeTabIndex);
                boolean isNear = false;
                if (activeTab != null) {
                    String url = ((Tab) activeTab).url;
                    if (url != null && StringsKt.startsWith(url, "baobab://near", false)) {
                        isNear = true;
                    }
                }
                if (isNear) {
                    MainActivity.maybeAutoOpenNear(act);
                }
            }

            // Conversations are reloaded in every default run, but only after nearStore is known
            // to be set.
            NearStore nearStore = act.nearStore;
            if (nearStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("nearStore");
                throw null;
            }
            // The callback discards the loaded result and returns Unit.
            NearMessaging.loadConversations(act, nearStore, result -> kotlin.Unit.INSTANCE);
            return;
        }
        }
    }
}
