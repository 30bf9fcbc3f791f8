/*
 * Menu callback whose behaviour is picked by actionId. Most ids call runAction, which navigates
 * the MainActivity, launches one of its activity-result launchers, redraws a screen or opens a web
 * page. Ids 13 to 15 instead return the activity's current nearby state. All state read or changed
 * here lives on the shared activity. For id 11, runtime permissions are checked before nearby
 * discovery starts.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.nordevex.baobab.MainActivity;

import java.util.ArrayList;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.PickVisualMediaRequestKt;
import androidx.activity.result.contract.ActivityResultContracts;

public final class MainMenuAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final MainActivity activity;
    /**
     * The same id drives both invoke and runAction, so an id added in one switch needs a matching
     * case in the other.
     */
    public final int actionId;

    public MainMenuAction(MainActivity activity, int actionId) {
        super(0);
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Every id except 13, 14 and 15 runs runAction and returns Unit. Those three return an
        // activity field as the lambda's value instead.
        switch (actionId) {
            case 0: {
                runAction();
                return unit;
            }
            case 1: {
                runAction();
                return unit;
            }
            case 2: {
                runAction();
                return unit;
            }
            case 3: {
                runAction();
                return unit;
            }
            case 4: {
                runAction();
                return unit;
            }
            case 5: {
                runAction();
                return unit;
            }
            case 6: {
                runAction();
                return unit;
            }
            case 7: {
                runAction();
                return unit;
            }
            case 8: {
                runAction();
                return unit;
            }
            case 9: {
                runAction();
                return unit;
            }
            case 10: {
                runAction();
                return unit;
            }
            case 11: {
                runAction();
                return unit;
            }
            case 12: {
                runAction();
                return unit;
            }
            case 13: {
                // The field is read at each call and not captured at construction, so a caller
                // always gets the value as it is now.
                return activity.nearEnabled;
            }
            case 14: {
                return activity.peerList;
            }
            case 15: {
                return activity.nearStatus;
            }
            case 16: {
                runAction();
                return unit;
            }
            case 17: {
                runAction();
                return unit;
            }
            case 18: {
                runAction();
                return unit;
            }
            case 19: {
                runAction();
                return unit;
            }
            case 20: {
                runAction();
                return unit;
            }
            case 21: {
                runAction();
                return unit;
            }
            case 22: {
                runAction();
                return unit;
            }
            default: {
                runAction();
                return unit;
            }
        }
    }

    public final void runAction() {
        // This image-only media type is shared by ids 8, 9 and 16. Each of them builds a
        // PickVisualMediaRequest from it, but each sends it to a different launcher.
        ActivityResultContracts.PickVisualMedia.VisualMediaType imageOnly = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
        switch (actionId) {
            case 0: {
                activity.navigate("https://inbox.example/mailbox", true);
                return;
            }
            case 1: {
                // MailApi.buildComposeUrl is called with all four arguments null, and its result
                // is navigated to like the fixed URLs in the other cases.
                String url = MailApi.buildComposeUrl(null, null, null, null);
                activity.navigate(url, true);
                return;
            }
            case 2: {
                activity.navigate("https://inbox.example/login", true);
                return;
            }
            case 3: {
                // Ids 3 and 7 end in the same renderNear call.
                activity.renderNear();
                return;
            }
            case 4: {
                activity.navigate("https://studio.example/jeux", true);
                return;
            }
            case 5: {
                activity.pickAudioLauncher.launch(null);
                return;
            }
            case 6: {
                activity.renderMusic();
                return;
            }
            case 7: {
                activity.renderNear();
                return;
            }
            case 8: {
                PickVisualMediaRequest input = PickVisualMediaRequestKt.PickVisualMediaRequest(imageOnly);
                activity.pickFileLauncher.launch(input);
                return;
            }
            case 9: {
                PickVisualMediaRequest input = PickVisualMediaRequestKt.PickVisualMediaRequest(imageOnly);
                activity.pickGalleryLauncher.launch(input);
                return;
            }
            case 10: {
                // The three MIME patterns are passed as the launcher's input array.
                activity.openTreeLauncher.launch(new String[]{"image/*", "video/*", "audio/*"});
                return;
            }
            case 11: {
                // The permission list depends on the SDK level. SDK 31 gives the three Bluetooth
                // permissions plus fine location (4 entries). SDK 33 gives the three Bluetooth
                // permissions plus nearby Wi-Fi. SDK 30 gives fine location alone.
                ArrayList required = new ArrayList();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    required.add(Manifest.permission.BLUETOOTH_SCAN);
                    required.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    required.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    required.add(Manifest.permission.NEARBY_WIFI_DEVICES);
                } else {
                    required.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                // Ask only for the permissions that are not granted yet
                ArrayList missing = new ArrayList();
                for (Object obj : required) {
                    String perm = (String) obj;
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(obj);
                    }
                }
                // If every required permission is already granted, discovery starts at once.
                // Otherwise only the missing ones go to pickMediaLauncher, and this branch does
                // not call startNear.
                if (missing.isEmpty()) {
                    activity.startNear();
                } else {
                    // Calling toArray with a zero-length String array returns a String[] sized to
                    // the list, which is the input type the launcher needs.
                    String[] arr = (String[]) missing.toArray(new String[0]);
                    activity.pickMediaLauncher.launch(arr);
                }
                return;
            }
            case 12: {
                // The flag is cleared first, so a later id 13 read reports discovery as off.
                // Either manager may be null, and each one is stopped only when present.
                activity.nearEnabled = false;
                NearbyManager discovery = activity.nearDiscovery;
                if (discovery != null) {
                    discovery.stopDiscovery();
                }
                BleMeshManager ble = activity.nearBle;
                if (ble != null) {
                    ble.stopScan();
                }
                // The peers and status are reset before renderNear so the redrawn screen shows the
                // stopped state.
                activity.peerList = kotlin.collections.CollectionsKt.emptyList();
                activity.nearStatus = "Joignable actif — radar arrêté";
                activity.renderNear();
                return;
            }
            case 16: {
                PickVisualMediaRequest input = PickVisualMediaRequestKt.PickVisualMediaRequest(imageOnly);
                activity.pickImageLauncher.launch(input);
                return;
            }
            case 17: {
                activity.renderQr();
                return;
            }
            case 18: {
                // Ids 18, 19 and the default all hand a fixed web page to an ACTION_VIEW intent,
                // which opens outside the app.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.studio.example/privacy-baobab.html")));
                return;
            }
            case 19: {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.studio.example/delete-account-baobab.html")));
                return;
            }
            case 20: {
                activity.showClearDataDialog();
                return;
            }
            case 21: {
                activity.navigate("baobab://jeux", true);
                return;
            }
            case 22: {
                activity.navigate("baobab://near", true);
                return;
            }
            // Any id without its own case lands here. That includes 13 to 15 if runAction is
            // called directly.
            default: {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.studio.example/")));
                return;
            }
        }
    }
}
