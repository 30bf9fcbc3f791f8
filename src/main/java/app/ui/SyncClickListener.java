package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.nordevex.baobab.MainActivity;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener serves three handlers, chosen by kind. The three fields change type with kind: for
 * 0 and 1 they are an activity and two EditTexts, otherwise a user id, a profile and a screen. A
 * mismatched combination fails with a ClassCastException only when the click happens.
 */
public final class SyncClickListener implements View.OnClickListener {
    public final Object activity;
    public final Object urlInput;
    public final Object tokenInput;
    public final int kind;

    public SyncClickListener(Object activity, Object urlInput, Object tokenInput, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.urlInput = urlInput;
        this.tokenInput = tokenInput;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.tokenInput;
        Object obj2 = this.urlInput;
        Object obj3 = this.activity;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj3;
                EditText editText = (EditText) obj2;
                EditText editText2 = (EditText) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(editText, "$syncUrlInput");
                Intrinsics.checkNotNullParameter(editText2, "$syncTokenInput");
                String syncUrl = editText.getText().toString();
                Intrinsics.checkNotNullParameter(syncUrl, "value");
                // The URL and token are both saved, even when empty, before the sync starts.
                // apply() writes to disk asynchronously.
                mainActivity.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE).edit().putString("nordevexSyncUrl", syncUrl).apply();
                String syncToken = editText2.getText().toString();
                Intrinsics.checkNotNullParameter(syncToken, "value");
                mainActivity.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE).edit().putString("nordevexSyncToken", syncToken).apply();
                ArrayList<Bookmark> arrayList = mainActivity.bookmarks;
                // The bookmarks are copied into a new list of Bookmark2 entries here, so the task
                // gets its own list while mainActivity.bookmarks can still change.
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                for (Bookmark bookmark : arrayList) {
                    arrayList2.add(new Bookmark(bookmark.id, bookmark.title, bookmark.url));
                }
                // These settings are read at click time, not when the task runs.
                String searchEngineId = mainActivity.searchEngineId;
                boolean httpsOnly = mainActivity.httpsOnly;
                boolean blockTrackers = mainActivity.blockTrackers;
                ScreenCallbacks onSyncResult = new ScreenCallbacks(mainActivity, 4);
                Intrinsics.checkNotNullParameter(searchEngineId, "searchEngineId");
                kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new BookmarkSyncTask(mainActivity, searchEngineId, arrayList2, onSyncResult, httpsOnly, blockTrackers));
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) obj3;
                EditText editText3 = (EditText) obj2;
                EditText editText4 = (EditText) obj;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                Intrinsics.checkNotNullParameter(editText3, "$syncUrlInput");
                Intrinsics.checkNotNullParameter(editText4, "$syncTokenInput");
                String syncUrl2 = editText3.getText().toString();
                Intrinsics.checkNotNullParameter(syncUrl2, "value");
                mainActivity2.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE).edit().putString("nordevexSyncUrl", syncUrl2).apply();
                String syncToken2 = editText4.getText().toString();
                Intrinsics.checkNotNullParameter(syncToken2, "value");
                mainActivity2.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE).edit().putString("nordevexSyncToken", syncToken2).apply();
                // The fields are saved the same way as in kind 0, then a MailTask starts instead
                // of the bookmark sync.
                kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new MailTask(mainActivity2, new ScreenCallbacks(mainActivity2, 5)));
                return;
            default:
                String userId = (String) obj3;
                PublicProfile publicProfile = (PublicProfile) obj2;
                NearHubScreen nearHubScreen = (NearHubScreen) obj;
                Intrinsics.checkNotNullParameter(userId, "$userId");
                Intrinsics.checkNotNullParameter(nearHubScreen, "this$0");
                // The three static writes happen before onRefresh, so the rebuilt screen already
                // sees the chat with userId and no profile key.
                NearHubScreen.companion.getClass();
                NearHubScreen.profileKey = null;
                NearHubScreen.currentChatKey = userId;
                NearHubScreen.currentPeerName = publicProfile.displayName;
                nearHubScreen.onRefresh.invoke();
                return;
        }
    }
}
