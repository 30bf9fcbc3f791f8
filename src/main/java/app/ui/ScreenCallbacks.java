/*
 * Bundles the MainActivity callbacks that other code receives as one-argument Kotlin functions.
 * The kind chosen at construction selects one path in invoke. An action result either fetches the
 * open chat peer's profile or rebuilds the screen. A permission-guarded action waits for
 * RECORD_AUDIO. A route is navigated to. Operation and pull results go to DispatchRunnable on the
 * main thread. invoke always returns Unit, so callers get no result back.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.activity.DispatchRunnable;
import app.nearby.NearMessaging;
import com.nordevex.baobab.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import androidx.core.content.ContextCompat;

/**
 * One class serves several callbacks, and kind picks the branch in invoke. Every branch acts on
 * the same MainActivity.
 */
public final class ScreenCallbacks extends Lambda implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public ScreenCallbacks(MainActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Runs the callback at once when RECORD_AUDIO is already granted. Otherwise it parks the
     * callback and launches the permission request. Both switch arms do the same thing, so kinds 1
     * and 2 behave alike.
     */
    public final void requestRecordAudio(Function0 actionCallback) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 1: {
                Intrinsics.checkNotNullParameter(actionCallback, "it");
                // A result of 0 is treated as granted; any other value goes through the permission
                // request.
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    actionCallback.invoke();
                } else {
                    // Stored before launching so the result handler can find it. Only one action
                    // is held, so a second request made before the result arrives replaces the
                    // first.
                    mainActivity.pendingAction = actionCallback;
                    mainActivity.requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
                return;
            }
            // This arm serves kind 2, and also any other kind that calls requestRecordAudio
            // directly instead of going through invoke.
            default: {
                Intrinsics.checkNotNullParameter(actionCallback, "it");
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    actionCallback.invoke();
                } else {
                    mainActivity.pendingAction = actionCallback;
                    mainActivity.requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
                return;
            }
        }
    }

    /**
     * The argument type depends on kind: 0 takes an ActionResult, 1 and 2 take a Function0,
     * 3 a route String, 4 an OperationResult, and any other kind a PullResult. A mismatched
     * argument fails with ClassCastException. Every branch returns the unit value.
     */
    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                ActionResult actionResult = (ActionResult) obj;
                Intrinsics.checkNotNullParameter(actionResult, "pull");
                // currentChatKey is static, so this reads whichever chat is open when the callback
                // fires, not when the callback was created.
                String chatKey = NearHubScreen.currentChatKey;
                // With a chat open, the peer's profile is fetched. Without one, the screen is
                // rebuilt only when count is above zero, so an empty pull changes nothing on
                // screen.
                if (chatKey != null) {
                    NearStore nearStore = mainActivity.nearStore;
                    // nearStore is lateinit, and reaching this point before it is assigned throws
                    // UninitializedPropertyAccessException naming it.
                    if (nearStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nearStore");
                        throw null;
                    }
                    // The original result travels inside ScreenBuilder kind 0, so it is still
                    // available when the profile fetch answers.
                    NearMessaging.fetchPeerProfile(mainActivity, nearStore, chatKey, new ScreenBuilder(mainActivity, 0, actionResult));
                    break;
                } else if (actionResult.count > 0) {
                    // MainActivityTask kind 4 is posted rather than run directly, so the rebuild
                    // happens on the main thread even if the result arrives on another thread.
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 4));
                    break;
                }
                break;
            case 1:
                // Kinds 1 and 2 call the same method, and its own switch on kind then routes them.
                requestRecordAudio((Function0) obj);
                break;
            case 2:
                requestRecordAudio((Function0) obj);
                break;
            case 3:
                String route = (String) obj;
                Intrinsics.checkNotNullParameter(route, "it");
                // The route string goes to navigate unchanged, with no trimming or checking.
                mainActivity.navigate(route, true);
                break;
            case 4:
                OperationResult operationResult = (OperationResult) obj;
                Intrinsics.checkNotNullParameter(operationResult, "result");
                // runOnUiThread makes the update run on the main thread, whatever thread calls
                // invoke.
                mainActivity.runOnUiThread(new DispatchRunnable(mainActivity, 12, operationResult));
                break;
            default:
                PullResult pullResult = (PullResult) obj;
                Intrinsics.checkNotNullParameter(pullResult, "pull");
                // Kind 13 of DispatchRunnable gets the pull result, just as kind 12 gets the
                // operation result above, and both are applied on the main thread.
                mainActivity.runOnUiThread(new DispatchRunnable(mainActivity, 13, pullResult));
                break;
        }
        return unit;
    }
}
