package app.ui;

import androidx.activity.ActivityTask;
import app.nearby.NearMessaging;
import com.nordevex.baobab.MainActivity;
import functions.ActionCallback;
import functions.FunctionOne;
import lambdas.LambdaBase;
import lang.UnitValue;
import support.AppPrefs;
import util.Checks;

/**
 * One class serves several callbacks, and kind picks the branch in invoke. Every branch acts on
 * the same MainActivity.
 */
public final class AudioPermissionLambda extends LambdaBase implements FunctionOne {
    public final int kind;
    public final MainActivity activity;

    public AudioPermissionLambda(MainActivity mainActivity, int i) {
        super(1);
        this.kind = i;
        this.activity = mainActivity;
    }

    /**
     * Runs the callback at once when RECORD_AUDIO is already granted. Otherwise it parks the
     * callback and launches the permission request. Both switch arms do the same thing, so kinds 1
     * and 2 behave alike.
     */
    public final void requestRecordAudio(ActionCallback actionCallback) {
        int i = this.kind;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 1: {
                Checks.checkParameter(actionCallback, "it");
                int launchAction = MainActivity.LAUNCH_ACTION;
                // A result of 0 is treated as granted; any other value goes through the permission
                // request.
                if (AppPrefs.checkPermission(mainActivity, "android.permission.RECORD_AUDIO") == 0) {
                    actionCallback.invoke();
                } else {
                    // Stored before launching so the result handler can find it. Only one action
                    // is held, so a second request made before the result arrives replaces the
                    // first.
                    mainActivity.pendingPermissionAction = actionCallback;
                    mainActivity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                }
                return;
            }
            default: {
                Checks.checkParameter(actionCallback, "it");
                int launchAction = MainActivity.LAUNCH_ACTION;
                if (AppPrefs.checkPermission(mainActivity, "android.permission.RECORD_AUDIO") == 0) {
                    actionCallback.invoke();
                } else {
                    mainActivity.pendingPermissionAction = actionCallback;
                    mainActivity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                }
                return;
            }
        }
    }

    /**
     * The argument type depends on kind: 0 takes an ActionResult, 1 and 2 take an ActionCallback,
     * 3 a route String, 4 an OperationResult, and any other kind a PullResult. A mismatched
     * argument fails with ClassCastException. Every branch returns the unit value.
     */
    @Override // functions.FunctionOne
    public final Object invoke(Object obj) {
        UnitValue unit = UnitValue.INSTANCE;
        int i = this.kind;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                ActionResult actionResult = (ActionResult) obj;
                Checks.checkParameter(actionResult, "pull");
                NearHubScreen.Companion.getClass();
                String str = NearHubScreen.currentChatKey;
                // With a chat open, the peer's profile is fetched. Without one, the screen is
                // rebuilt only when count is above zero, so an empty pull changes nothing on
                // screen.
                if (str != null) {
                    NearStore nearStore = mainActivity.nearStore;
                    if (nearStore == null) {
                        Checks.throwUninitialized("nearStore");
                        throw null;
                    }
                    NearMessaging.fetchPeerProfile(mainActivity, nearStore, str, new ProfileFetchCallback(mainActivity, 0, actionResult));
                    break;
                } else if (actionResult.count > 0) {
                    mainActivity.runOnUiThread(new ScreenBuilder(mainActivity, 4));
                    break;
                }
                break;
            case 1:
                requestRecordAudio((ActionCallback) obj);
                break;
            case 2:
                requestRecordAudio((ActionCallback) obj);
                break;
            case 3:
                String str2 = (String) obj;
                Checks.checkParameter(str2, "it");
                int launchAction = MainActivity.LAUNCH_ACTION;
                mainActivity.navigate(str2, true);
                break;
            case 4:
                OperationResult operationResult = (OperationResult) obj;
                Checks.checkParameter(operationResult, "result");
                // runOnUiThread makes the update run on the main thread, whatever thread calls
                // invoke.
                mainActivity.runOnUiThread(new ActivityTask(mainActivity, 12, operationResult));
                break;
            default:
                PullResult pullResult = (PullResult) obj;
                Checks.checkParameter(pullResult, "pull");
                mainActivity.runOnUiThread(new ActivityTask(mainActivity, 13, pullResult));
                break;
        }
        return unit;
    }
}
