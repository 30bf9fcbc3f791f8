/*
 * Handles the results of several activity result launchers, plus window inset changes, for one
 * MainActivity; the kind fixed at construction picks the branch. Picked images become the near
 * avatar or a gallery entry, a picked file is sent to the open near chat, a picked image becomes a
 * downsampled QR logo, a picked folder becomes a music playlist, and permission results either
 * start near or run a pending action. Most branches then redraw a screen, but only when the active
 * tab's url starts with that screen's baobab prefix. The insets listener pads the view unless
 * fullscreen or picture-in-picture is active.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nordevex.baobab.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.nearby.NearMessaging;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MediaPickCallback implements androidx.activity.result.ActivityResultCallback, androidx.core.view.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    /**
     * Selects the branch in onActivityResult and must match the launcher's result type: a Uri for
     * kinds 0 to 4, a Map of Booleans for kind 5, and a Boolean for any other kind; a different
     * type fails the cast with ClassCastException.
     */
    public final int kind;

    public MediaPickCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // onTab starts at 1 and is set to 0 when the active tab is missing, has no url, or its url
        // lacks the branch's prefix; allGranted is used only by kind 5.
        int onTab = 1;
        int allGranted = 0;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // A null Uri returns at once, leaving the store, preferences and screens
                // untouched.
                if (uri != null) {
                    NearStore nearStore = mainActivity.nearStore;
                    // An unset nearStore makes the branch throw
                    // UninitializedPropertyAccessException before anything is copied.
                    if (nearStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nearStore");
                        throw null;
                    }
                    // Copies into photosDir under a name like avatar-<millis>.jpg; copyUriToFile
                    // gives back the stored path, or null when the copy fails.
                    String avatarPath = nearStore.copyUriToFile(uri, new File(nearStore.photosDir, "avatar-" + System.currentTimeMillis() + ".jpg"));
                    // On a failed copy the previous avatarPath preference is kept and no toast is
                    // shown, unlike the gallery branch.
                    if (avatarPath != null) {
                        nearStore.prefs.edit().putString("avatarPath", avatarPath).apply();
                    }
                    // getOrNull gives null for an out-of-range activeTabIndex, so an empty tab
                    // list or a stale index only skips the redraw.
                    Tab tab = (Tab) CollectionsKt.getOrNull(mainActivity.tabs, mainActivity.activeTabIndex);
                    String url;
                    // The prefix match is case-sensitive, because ignoreCase is false.
                    if (tab == null || (url = tab.url) == null || !StringsKt.startsWith(url, "baobab://near", false)) {
                        onTab = 0;
                    }
                    if (onTab != 0) {
                        mainActivity.renderNear();
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                if (uri != null) {
                    NearStore nearStore = mainActivity.nearStore;
                    if (nearStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("nearStore");
                        throw null;
                    }
                    // The new path is added to this loaded list itself, and the same list is then
                    // handed to saveGallery to persist it.
                    List<String> list = nearStore.loadProfile().galleryPaths;
                    String path;
                    // The gallery is capped at 10 entries. path stays null both when the gallery
                    // is full and when the copy fails; each case shows its own toast.
                    if (list.size() < 10) {
                        path = nearStore.copyUriToFile(uri, new File(nearStore.photosDir, "g-" + System.currentTimeMillis() + ".jpg"));
                        if (path != null) {
                            list.add(path);
                            nearStore.saveGallery(list);
                        } else {
                            path = null;
                            Toast.makeText(mainActivity, "Lecture fichier impossible", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        path = null;
                    }
                    // Example: with 10 entries, path is null and size is 10, so "Galerie pleine"
                    // shows; with 3 entries and a failed copy, size stays 3, so only the read
                    // failure toast shows.
                    if (path == null && list.size() >= 10) {
                        Toast.makeText(mainActivity, "Galerie pleine (max 10)", Toast.LENGTH_SHORT).show();
                    }
                    // The near screen is redrawn whether or not the image was added.
                    Tab tab = (Tab) CollectionsKt.getOrNull(mainActivity.tabs, mainActivity.activeTabIndex);
                    String url;
                    if (tab == null || (url = tab.url) == null || !StringsKt.startsWith(url, "baobab://near", false)) {
                        onTab = 0;
                    }
                    if (onTab != 0) {
                        mainActivity.renderNear();
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                if (uri != null) {
                    try {
                        // The read grant is requested. takePersistableUriPermission throws
                        // SecurityException when the Uri offers no persistable grant, and in that
                        // case the Uri is still used for this send.
                        mainActivity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException ignored) {
                    }
                    // pendingUri is a static field; when the near tab is not active, this method
                    // returns with it still set and nothing sent.
                    NearHubScreen.companion.getClass();
                    NearHubScreen.pendingUri = uri;
                    Tab tab = (Tab) CollectionsKt.getOrNull(mainActivity.tabs, mainActivity.activeTabIndex);
                    String url;
                    if (tab == null || (url = tab.url) == null || !StringsKt.startsWith(url, "baobab://near", false)) {
                        onTab = 0;
                    }
                    // On the near tab, hubScroll, hubContent, nearChatHost and nearStore must all
                    // be initialised, or the branch throws before any copy or send.
                    if (onTab != 0) {
                        ScrollView scrollView = mainActivity.hubScroll;
                        if (scrollView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("hubScroll");
                            throw null;
                        }
                        LinearLayout hubContent = mainActivity.hubContent;
                        if (hubContent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("hubContent");
                            throw null;
                        }
                        LinearLayout nearChatHost = mainActivity.nearChatHost;
                        if (nearChatHost == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("nearChatHost");
                            throw null;
                        }
                        NearStore nearStore = mainActivity.nearStore;
                        if (nearStore == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("nearStore");
                            throw null;
                        }
                        // A fresh NearHubScreen is built for this send, using the activity's views
                        // and store.
                        NearHubScreen chatFragment = new NearHubScreen(mainActivity, scrollView, hubContent, nearChatHost, nearStore,
                                new MainMenuAction(mainActivity, 8), new MainMenuAction(mainActivity, 9), new MainMenuAction(mainActivity, 10), new MainMenuAction(mainActivity, 11),
                                new ScreenCallbacks(mainActivity, 1),
                                new MainMenuAction(mainActivity, 12), new MainMenuAction(mainActivity, 13), new MainMenuAction(mainActivity, 14), new MainMenuAction(mainActivity, 15),
                                new MainMenuAction(mainActivity, 3));
                        // The Uri is read back and cleared before the chat key is checked, so
                        // without a currentChatKey it is dropped and nothing is sent.
                        Uri pendingUri = NearHubScreen.pendingUri;
                        if (pendingUri != null) {
                            NearHubScreen.pendingUri = null;
                            String chatKey = NearHubScreen.currentChatKey;
                            if (chatKey != null) {
                                Context context = chatFragment.activity;
                                // An unknown MIME type falls back to application/octet-stream,
                                // which maps to the file media kind below.
                                String type = context.getContentResolver().getType(pendingUri);
                                if (type == null) {
                                    type = "application/octet-stream";
                                }
                                // substringAfterLast returns the whole segment when it has no
                                // slash, so "docs/a.pdf" gives "a.pdf" and "a.pdf" stays as it is;
                                // a Uri with no path segment gets the name "fichier".
                                String lastPathSegment = pendingUri.getLastPathSegment();
                                if (lastPathSegment != null) {
                                    lastPathSegment = StringsKt.substringAfterLast(lastPathSegment, '/', lastPathSegment);
                                } else {
                                    lastPathSegment = "fichier";
                                }
                                // Example: image/png gives image, video/mp4 gives video, and
                                // application/pdf or the octet-stream fallback gives file.
                                String mediaKind = StringsKt.startsWith(type, "image/", false) ? "image" : StringsKt.startsWith(type, "video/", false) ? "video" : "file";
                                NearStore store = chatFragment.store;
                                // Each run of characters other than word characters, dots, hyphens
                                // and spaces becomes one underscore, e.g. "a:b?.pdf" becomes
                                // "a_b_.pdf"; the cleaned name only names the outbox copy, and the
                                // raw segment is what gets sent.
                                Pattern pattern = Pattern.compile("[^\\w.\\- ]+");
                                Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                                String safeName = pattern.matcher(lastPathSegment).replaceAll("_");
                                Intrinsics.checkNotNullExpressionValue(safeName, "replaceAll(...)");
                                // take(80) keeps at most the first 80 characters of the cleaned
                                // name.
                                String shortName = StringsKt.take(safeName, 80);
                                // The outbox copy is named out-<millis>-<shortName>; a null path
                                // ends the send with only a toast.
                                String localPath = store.copyUriToFile(pendingUri, new File(store.outboxDir, "out-" + System.currentTimeMillis() + "-" + shortName));
                                if (localPath == null) {
                                    chatFragment.toast("Lecture fichier impossible");
                                    return;
                                }
                                chatFragment.toast("Envoi…");
                                // Transports are tried in order: nearDiscovery, then NearMessaging
                                // when online, then nearBle, then NearMessaging again with a
                                // different callback.
                                MainActivity senderActivity = context instanceof MainActivity ? (MainActivity) context : null;
                                NearbyManager nearbyManager = senderActivity != null ? senderActivity.nearDiscovery : null;
                                // A missing nearDiscovery or a null sendFile result counts as
                                // failure and falls through to the next transport.
                                if ((nearbyManager != null ? nearbyManager.sendFile(chatKey, new File(localPath), mediaKind, type, lastPathSegment, null) : null) != null) {
                                    // replyTarget is cleared here and on the BLE path; on the
                                    // NearMessaging paths it is passed along instead.
                                    NearHubScreen.replyTarget = null;
                                    chatFragment.toast("Envoyé en proximité");
                                    // A null currentPeerName is shown as "Ami" when the chat is
                                    // reopened.
                                    String peerName = NearHubScreen.currentPeerName;
                                    if (peerName == null) {
                                        peerName = "Ami";
                                    }
                                    chatFragment.openChat(chatKey, peerName, false);
                                    return;
                                } else if (NearMessaging.isOnline(context)) {
                                    // On the online path the outcome goes to a ResultHandler built
                                    // with the same chat key, local path, kind, MIME type and
                                    // name, and the chat is not reopened here.
                                    NearMessaging.sendMediaWithoutExtras(chatFragment.activity, chatFragment.store, chatKey, localPath, type, lastPathSegment, mediaKind, null, NearHubScreen.replyTarget, new ResultHandler(chatFragment, chatKey, localPath, mediaKind, type, lastPathSegment));
                                    return;
                                } else {
                                    MainActivity bleActivity = context instanceof MainActivity ? (MainActivity) context : null;
                                    BleMeshManager nearBle;
                                    NearMessage bleTransfer;
                                    // A context that is not a MainActivity, or a null nearBle,
                                    // leaves bleTransfer null.
                                    if (bleActivity != null && (nearBle = bleActivity.nearBle) != null) {
                                        bleTransfer = nearBle.createMedia(chatKey, new File(localPath), mediaKind, type, lastPathSegment, null);
                                    } else {
                                        bleTransfer = null;
                                    }
                                    if (bleTransfer != null) {
                                        NearHubScreen.replyTarget = null;
                                        chatFragment.toast("Envoyé en BLE");
                                        String peerName = NearHubScreen.currentPeerName;
                                        if (peerName == null) {
                                            peerName = "Ami";
                                        }
                                        chatFragment.openChat(chatKey, peerName, false);
                                        return;
                                    }
                                    // Reached when offline and BLE produced no message; the send
                                    // still goes to NearMessaging, with a ScreenBuilder of kind 5
                                    // and the chat key as callback.
                                    NearMessaging.sendMediaWithoutExtras(chatFragment.activity, chatFragment.store, chatKey, localPath, type, lastPathSegment, mediaKind, null, NearHubScreen.replyTarget, new ScreenBuilder(chatFragment, 5, chatKey));
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                if (uri != null) {
                    try {
                        // A null stream returns with no toast and no change to the logo.
                        InputStream stream = mainActivity.getContentResolver().openInputStream(uri);
                        if (stream == null) {
                            return;
                        }
                        try {
                            // The whole stream is read into memory so it can be decoded twice:
                            // once for the size, once for the pixels.
                            byte[] bytes = ByteStreamsKt.readBytes(stream);
                            Bitmap bitmap = null;
                            if (bytes.length != 0) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A bounds-only decode fills outWidth and outHeight without
                                // allocating pixels.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                                // Data that cannot be decoded does not give positive sizes, so
                                // bitmap stays null and the method ends with no change and no
                                // toast.
                                if (options.outWidth > 0 && options.outHeight > 0) {
                                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                                    int max = Math.max(options.outWidth, options.outHeight);
                                    // halve until the longer side is at most 512 px
                                    int sampleSize = 1;
                                    // Example: a 2000x1500 image has max 2000; 2000 is over 512,
                                    // so the size becomes 2; 1000 is over 512, so it becomes 4;
                                    // 500 is not, so it stops at 4 and decodes about 500x375.
                                    while (max / sampleSize > 512) {
                                        sampleSize *= 2;
                                    }
                                    if (sampleSize < 1) {
                                        sampleSize = 1;
                                    }
                                    sampleOptions.inSampleSize = sampleSize;
                                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, sampleOptions);
                                }
                            }
                            // A null bitmap, from empty data or a failed decode, leaves the
                            // current logo in place.
                            if (bitmap != null) {
                                ActivityHost.Companion.getClass();
                                // The logo is kept in a static field on ActivityHost. The QR screen is
                                // redrawn only when it is the active tab.
                                ActivityHost.logoBitmap = bitmap;
                                Tab tab = (Tab) CollectionsKt.getOrNull(mainActivity.tabs, mainActivity.activeTabIndex);
                                String url;
                                if (tab == null || (url = tab.url) == null || !StringsKt.startsWith(url, "baobab://qr", false)) {
                                    onTab = 0;
                                }
                                if (onTab != 0) {
                                    mainActivity.renderQr();
                                }
                            }
                        } catch (Throwable th) {
                            // The stream is closed with the pending throwable before it is
                            // rethrown, so an Exception still reaches the outer catch and its
                            // toast.
                            CloseableKt.closeFinally(stream, th);
                            throw th;
                        }
                        // On success the stream is closed here and the method returns before the
                        // failure toast.
                        CloseableKt.closeFinally(stream, null);
                        return;
                    } catch (Exception e) {
                        // any read or close failure ends in the toast below
                    }
                    // Reached only when opening, reading, decoding or closing threw an Exception.
                    Toast.makeText(mainActivity, "Impossible de charger le logo", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 4: {
                Uri uri = (Uri) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                if (uri != null) {
                    try {
                        mainActivity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException ignored) {
                    }
                    MusicLibrary musicLibrary = mainActivity.musicStore;
                    if (musicLibrary == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("musicStore");
                        throw null;
                    }
                    // Keeps the text after the last colon, e.g. "primary:Music/Rock" gives
                    // "Music/Rock"; a segment with no colon stays as it is, and a null segment
                    // becomes "Dossier".
                    String folderName = uri.getLastPathSegment();
                    if (folderName != null) {
                        folderName = StringsKt.substringAfterLast(folderName, ':', folderName);
                    } else {
                        folderName = "Dossier";
                    }
                    // A mutable copy is made so a new playlist can be inserted; the cast requires
                    // toMutableList to return an ArrayList.
                    ArrayList playlists = (ArrayList) CollectionsKt.toMutableList(musicLibrary.loadPlaylists());
                    boolean isNew = true;
                    // A folder counts as known when a playlist's treeUri equals this Uri's string,
                    // and a known folder is not added a second time.
                    if (!playlists.isEmpty()) {
                        Iterator it = playlists.iterator();
                        while (it.hasNext()) {
                            if (Intrinsics.areEqual(((MusicPlaylist) it.next()).treeUri, uri.toString())) {
                                isNew = false;
                                break;
                            }
                        }
                    }
                    if (isNew) {
                        String id = uri.toString();
                        Intrinsics.checkNotNullExpressionValue(id, "toString(...)");
                        // Example: the segment "primary:" leaves an empty name, so the full
                        // segment "primary:" is used instead.
                        if (StringsKt.isBlank(folderName)) {
                            folderName = uri.getLastPathSegment();
                            if (folderName == null) {
                                folderName = "Dossier";
                            }
                        }
                        String treeUri = uri.toString();
                        Intrinsics.checkNotNullExpressionValue(treeUri, "toString(...)");
                        // New playlists go first in the list, with both id and treeUri set to the
                        // Uri string.
                        playlists.add(0, new MusicPlaylist(id, folderName, treeUri));
                    }
                    // Saved even when the folder was already known and the list is unchanged.
                    musicLibrary.savePlaylists(playlists);
                    Tab tab = (Tab) CollectionsKt.getOrNull(mainActivity.tabs, mainActivity.activeTabIndex);
                    String url;
                    if (tab == null || (url = tab.url) == null || !StringsKt.startsWith(url, "baobab://music", false)) {
                        onTab = 0;
                    }
                    if (onTab != 0) {
                        mainActivity.renderMusic();
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                Map map = (Map) obj;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(map, "result");
                // An empty map counts as all granted, and the first false value stops the scan
                // with allGranted still 0.
                Collection values = map.values();
                if (!(values instanceof Collection) || !values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (!((Boolean) it.next()).booleanValue()) {
                                break;
                            }
                        } else {
                            allGranted = 1;
                            break;
                        }
                    }
                } else {
                    allGranted = 1;
                }
                if (allGranted != 0) {
                    // startNear runs only when every requested permission was granted.
                    mainActivity.startNear();
                    return;
                } else {
                    Toast.makeText(mainActivity, "Permissions Nearby / Bluetooth requises", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            default: {
                // pendingAction is taken and cleared before the grant is checked. It therefore
                // runs at most once, and it is discarded when permission is denied.
                boolean granted = ((Boolean) obj).booleanValue();
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                kotlin.jvm.functions.Function0 pendingAction = mainActivity.pendingAction;
                mainActivity.pendingAction = null;
                if (granted) {
                    if (pendingAction != null) {
                        pendingAction.invoke();
                        return;
                    }
                    return;
                }
                // Shown only on denial; on a grant with no pending action, nothing happens.
                Toast.makeText(mainActivity, "Micro requis pour les messages vocaux", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat windowInsets) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "v");
        // Reads the system bar and display cutout insets together, as one Insets value covering
        // both.
        androidx.core.graphics.Insets insets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars() | androidx.core.view.WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        boolean isInPictureInPictureMode = mainActivity.isInPictureInPictureMode();
        // In fullscreen or picture-in-picture, padding is set to zero so content covers the whole
        // window.
        if (mainActivity.fullscreenActive || isInPictureInPictureMode) {
            view.setPadding(0, 0, 0, 0);
        } else {
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
        // The insets are returned unchanged rather than consumed.
        return windowInsets;
    }
}
