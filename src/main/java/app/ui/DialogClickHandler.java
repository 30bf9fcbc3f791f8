/*
 * Dialog click listener whose reaction is chosen by kind, with target and argument holding the
 * objects that branch casts to. Kind 0 opens a bookmark or history entry from a combined list; 1
 * clears the checked kinds of browsing data and reports the approximate bytes freed; 2 switches
 * background notifications off or on with an interval; 3 passes the picked choice to a callback;
 * any other kind deletes a chat item. If a kind is paired with objects of the wrong type, the cast
 * fails with ClassCastException. The two-argument constructor always produces kind 3.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.nordevex.baobab.MainActivity;
import com.nordevex.baobab.NearBackgroundService;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * The caller must pair kind with matching target and argument types, because onClick casts
     * them without checking.
     */
    public DialogClickHandler(Object target, int kind, Object argument) {
        super();
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The choice list and the callback are stored so that a click at position i hands
     * choices.get(i) to onPick.
     */
    public DialogClickHandler(List choices, Function1 onPick) {
        this.kind = 3;
        this.argument = onPick;
        this.target = choices;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                List labels = (List) this.target;
                MainActivity activity = (MainActivity) this.argument;
                Intrinsics.checkNotNullParameter(labels, "$favLabels");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Items: header, bookmarks, separator, then history entries.
                int historyHeader = labels.size() + 1;
                // Example with two bookmark labels: index 0 is the header, 1 and 2 are bookmarks,
                // 3 is the separator and history starts at 4. A click at 5 therefore opens history
                // entry 1.
                int historyStart = historyHeader + 1;
                boolean isBookmark = false;
                // Position ranges come from labels.size(), but the URL is read from
                // activity.bookmarks. A click on the header or the separator matches no branch and
                // does nothing.
                if (1 <= i && i < historyHeader) {
                    isBookmark = true;
                }
                if (isBookmark && !activity.bookmarks.isEmpty()) {
                    activity.navigate(((Bookmark) activity.bookmarks.get(i - 1)).url, true);
                } else if (i >= historyStart) {
                    ArrayList arrayList = activity.history;
                    if (!arrayList.isEmpty()) {
                        int index = i - historyStart;
                        // The bounds check means a position past the end of the history list is
                        // ignored instead of throwing.
                        if (index >= 0 && index < arrayList.size()) {
                            activity.navigate(((HistoryEntry) arrayList.get(index)).url, true);
                        }
                    }
                }
                return;
            }
            case 1: {
                Map<ClearType, Boolean> map = (Map) this.target;
                MainActivity activity = (MainActivity) this.argument;
                Intrinsics.checkNotNullParameter(map, "$selected");
                Intrinsics.checkNotNullParameter(activity, "this$0");

                // Keeps only the entries whose checkbox value is true, so a map of all false
                // values reaches the empty-selection toast.
                Map selected = new LinkedHashMap();
                for (Map.Entry entry : map.entrySet()) {
                    if (((Boolean) entry.getValue()).booleanValue()) {
                        selected.put(entry.getKey(), entry.getValue());
                    }
                }
                Set<ClearType> types = selected.keySet();
                if (types.isEmpty()) {
                    Toast.makeText(activity, "Aucun type sélectionné", Toast.LENGTH_SHORT).show();
                    return;
                }
                long freed = 0L;
                if (types.contains(ClearType.HISTORY)) {
                    // Each size is read before its data is cleared, so freed adds up what existed
                    // before the deletion.
                    freed += activity.historySize();
                    activity.history.clear();
                    activity.saveHistory();
                    WebView historyView = activity.webView;
                    if (historyView != null) {
                        historyView.clearHistory();
                    } else {
                        // A webView that was never initialized throws here, after the history list
                        // has already been cleared and saved.
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                if (types.contains(ClearType.COOKIES)) {
                    freed += activity.cookiesSize();
                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();
                }
                if (types.contains(ClearType.CACHE)) {
                    freed += activity.cacheSize();
                    WebView cacheView = activity.webView;
                    if (cacheView != null) {
                        cacheView.clearCache(true);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                if (types.contains(ClearType.SITE_DATA)) {
                    freed += activity.siteDataSize();
                    WebStorage.getInstance().deleteAllData();
                }
                // The total is an estimate taken from the size helpers, not measured after
                // clearing.
                Toast.makeText(activity, "Supprimé ≈ " + MainActivity.formatBytes(freed), Toast.LENGTH_SHORT).show();
                View hubScroll = activity.hubScroll;
                if (hubScroll != null) {
                    // Home is redrawn only while the hub is showing.
                    if (hubScroll.getVisibility() == View.VISIBLE) {
                        activity.renderHome();
                    }
                    return;
                }
                // Reaching this line means hubScroll was never set, and it throws after all the
                // data is already gone.
                Intrinsics.throwUninitializedPropertyAccessException("hubScroll");
                throw null;
            }
            case 2: {
                SharedPreferences prefs = (SharedPreferences) this.target;
                NearHubScreen fragment = (NearHubScreen) this.argument;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Context ctx = fragment.activity;
                // Position 0 turns notifications off and stops the service. Positions 1, 2 and 3
                // turn them on with intervals of 15, 30 and 60 minutes and start the foreground
                // service. Any other position only re-renders.
                if (i == 0) {
                    prefs.edit().putBoolean("enabled", false).apply();
                    NearBackgroundService.Companion.getClass();
                    Intrinsics.checkNotNullParameter(ctx, "ctx");
                    ctx.stopService(new Intent(ctx, NearBackgroundService.class));
                    fragment.toast("Notifications fond désactivées");
                } else if (i == 1) {
                    // The preference edit is applied before the service starts, for each enabled
                    // choice.
                    prefs.edit().putBoolean("enabled", true).putLong("interval_min", 15L).apply();
                    NearBackgroundService.Companion.getClass();
                    Intrinsics.checkNotNullParameter(ctx, "ctx");
                    ctx.startForegroundService(new Intent(ctx, NearBackgroundService.class));
                    fragment.toast("Notifications fond : 15 mn");
                } else {
                    if (i == 2) {
                        prefs.edit().putBoolean("enabled", true).putLong("interval_min", 30L).apply();
                        NearBackgroundService.Companion.getClass();
                        Intrinsics.checkNotNullParameter(ctx, "ctx");
                        ctx.startForegroundService(new Intent(ctx, NearBackgroundService.class));
                        fragment.toast("Notifications fond : 30 mn");
                    } else {
                        if (i == 3) {
                            prefs.edit().putBoolean("enabled", true).putLong("interval_min", 60L).apply();
                            NearBackgroundService.Companion.getClass();
                            Intrinsics.checkNotNullParameter(ctx, "ctx");
                            ctx.startForegroundService(new Intent(ctx, NearBackgroundService.class));
                            fragment.toast("Notifications fond : 1 h");
                        }
                    }
                }
                // Runs for every position, including ones that change nothing.
                fragment.render();
                return;
            }
            case 3: {
                Function1 onPick = (Function1) this.argument;
                List choices = (List) this.target;
                Intrinsics.checkNotNullParameter(onPick, "$onPick");
                Intrinsics.checkNotNullParameter(choices, "$choices");
                // The position indexes choices directly, so the dialog items must be in the same
                // order as choices.
                onPick.invoke(choices.get(i));
                return;
            }
            default: {
                ActivityHost host = (ActivityHost) this.target;
                ChatItem item = (ChatItem) this.argument;
                Intrinsics.checkNotNullParameter(host, "this$0");
                Intrinsics.checkNotNullParameter(item, "$item");
                ChatRepository store = host.store;
                store.getClass();
                String itemId = item.itemId;
                Intrinsics.checkNotNullParameter(itemId, "id");
                // Removes every stored item that FieldMatchLambda accepts for this id, then
                // persists the list before the static preview state is checked.
                CollectionsKt.removeAll(store.getItems(), new FieldMatchLambda(itemId, 2));
                store.save();
                ActivityHost.Companion.getClass();
                // Clear the pending preview if it showed the deleted item.
                if (Intrinsics.areEqual(ActivityHost.pendingId, itemId)) {
                    ActivityHost.pendingId = null;
                    ActivityHost.pendingTitle = "";
                    ActivityHost.pendingUrl = "";
                    // Resets the shared style to a new QrStyle whose defaults are chosen by the
                    // 131071 mask.
                    ActivityHost.defaultStyle = new QrStyle(null, null, null, null, 0, null, null, null, null, null, 0.0, null,
                            0.0, 0.0, false, null, 0.0, 131071, null);
                }
                // The refresh callback runs whether or not the pending preview was reset.
                host.onRefresh.invoke();
                return;
            }
        }
    }
}
