/*
 * Runs chat-screen actions against one NearHubScreen. The no-argument invoke sends every kind to
 * dispatch, which opens pickers, shows the group-creation or add-friend dialog, loads
 * conversations, uploads the latest gallery photo, toggles scanning or publishes the profile. The
 * one-argument invoke is the result callback made by the four-argument constructor. It hands its
 * result to ThreadResultHandler, or posts a PeerUpdateTask to the UI thread with runOnUiThread.
 */
package app.ui;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.nearby.NearMessaging;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * One task class for several chat-screen actions, chosen by kind. Every kind runs dispatch and
 * then returns kotlin.Unit.INSTANCE.
 */
public final class ChatActionTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0, kotlin.jvm.functions.Function1 {

    /**
     * Selects the dispatch branch. The callback constructor fixes it at -1, because there mode
     * decides what happens.
     */
    public final int kind;

    public final NearHubScreen screen;

    public ChatActionTask(NearHubScreen screen, int kind) {
        // Arity 0 marks this instance as a no-argument action.
        super(0);
        this.kind = kind;
        this.screen = screen;
    }

    /** Chat key and name (group id in mode 1) of the 4-argument callbacks; mode -1 for the kinds above. */
    public String key;
    public String name;
    public int mode = -1;

    /**
     * Result callbacks of the open chat, by mode: 0 the pull after opening (then the thread is
     * fetched: ThreadResultHandler → ResolveStatusTask), 1 the group list (PeerUpdateTask mode 1),
     * 2 a media upload (PeerUpdateTask mode 2).
     */
    public ChatActionTask(NearHubScreen screen, String key, String name, int mode) {
        // Arity 1, because this instance is used as a one-argument result callback.
        super(1);
        this.kind = -1;
        this.screen = screen;
        this.key = key;
        this.name = name;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object result) {
        NearHubScreen chatFragment = this.screen;
        switch (this.mode) {
            case 0: {
                // Only while this chat is still the open one.
                if (!Intrinsics.areEqual(NearHubScreen.currentChatKey, key)) {
                    break;
                }
                // Uses the store's resolved name for the peer. A null or blank result, such as "
                // ", falls back to the raw key.
                String better = chatFragment.store.resolvePeer(key);
                if (better == null || better.trim().isEmpty()) {
                    better = key;
                }
                NearMessaging.fetchPeerProfile(chatFragment.activity, chatFragment.store, key, new ThreadResultHandler(chatFragment, better, key, name, (ActionResult) result));
                break;
            }
            case 1:
                // Mode 1 expects a List result. Any other type fails the cast with
                // ClassCastException.
                chatFragment.activity.runOnUiThread(new PeerUpdateTask((List) result, key, chatFragment, name));
                break;
            default:
                // Every mode other than 0 and 1, including -1, ends here and casts the result to
                // ActionResult.
                chatFragment.activity.runOnUiThread(new PeerUpdateTask(chatFragment, (ActionResult) result, key, name));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object invoke() {
        // Every kind, including unknown ones, goes to dispatch, which switches on kind again.
        switch(this.kind) {
            case 0:
                dispatch();
                break;
            case 1:
                dispatch();
                break;
            case 2:
                dispatch();
                break;
            case 3:
                dispatch();
                break;
            case 4:
                dispatch();
                break;
            case 5:
                dispatch();
                break;
            case 6:
                dispatch();
                break;
            case 7:
                dispatch();
                break;
            case 8:
                dispatch();
                break;
            default:
                dispatch();
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Runs on the caller's thread. Kinds 1 and 8 build and show AlertDialogs, so callers must be
     * on the UI thread for those kinds.
     */
    public final void dispatch() {
        NearHubScreen chatFragment = this.screen;
        switch(this.kind) {
            case 0:
                chatFragment.onPickChatMedia.invoke();
                break;
            case 1:
                List friends = chatFragment.store.loadFriends();
                // Creating a group needs at least two friends. With zero or one friend, only a
                // toast appears and no dialog is built.
                if (friends.size() < 2) {
                    chatFragment.toast("Ajoutez au moins 2 amis");
                } else {
                    // select, friends and items are matched by index. The list listener writes select,
                    // and ChatDialogListener reads it on create, so all three must keep the same
                    // order and length.
                    boolean[] select = new boolean[friends.size()];
                    androidx.appcompat.app.AppCompatActivity context = chatFragment.activity;
                    EditText inputName = new EditText(context);
                    inputName.setHint("Nom du groupe");
                    // Collects the display names in the same order as friends.
                    // collectionSizeOrDefault gives the list size as the initial capacity.
                    Collection names = new ArrayList(CollectionsKt.collectionSizeOrDefault(friends, 10));
                    for (Object item : friends) {
                        NearFriend nearFriend = (NearFriend) item;
                        names.add(nearFriend.displayName);
                    }
                    // Passing an empty array makes toArray return a String[] of exactly
                    // friends.size() entries.
                    String[] items = (String[]) names.toArray(new String[0]);
                    LinearLayout form = new LinearLayout(context);
                    form.setOrientation(LinearLayout.VERTICAL);
                    // Converts dp to pixels. At density 2.0 this gives 32 px on the sides and 16
                    // px at top and bottom, and the int cast drops any fraction.
                    int pad = (int) (16 * chatFragment.density);
                    int padY = (int) (8 * chatFragment.density);
                    form.setPadding(pad, padY, pad, padY);
                    form.addView(inputName);
                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
                    dialog.setTitle("Nouveau groupe");
                    dialog.setView(form);

                    // Multi-choice list of friends, checked state kept in select
                    CheckedItemsListener listener = new CheckedItemsListener(select);
                    // select provides the initial checked states, all false, and the listener
                    // updates it on each tap.
                    dialog.setMultiChoiceItems(items, select, listener);
                    // Gets the name input, friends, the screen and select, so it can read the
                    // checked friends when Créer is pressed.
                    ChatDialogListener createListener = new ChatDialogListener(inputName, friends, chatFragment, select);
                    dialog.setPositiveButton("Cr\u00e9er", createListener);
                    // A null listener lets the negative button just close the dialog.
                    dialog.setNegativeButton("Annuler", null);
                    dialog.show();
                }
                break;
            case 2:
                // CardBuilder kind 1 receives the result of loading conversations.
                CardBuilder sink = new CardBuilder(chatFragment, 1);
                NearMessaging.loadConversations(chatFragment.activity, chatFragment.store, sink);
                break;
            case 3:
                chatFragment.onPickGallery.invoke();
                break;
            case 4:
                // The last entry of galleryPaths is taken as the photo to upload. An empty list
                // gives null and a toast.
                List galleryPaths = chatFragment.store.loadProfile().galleryPaths;
                Intrinsics.checkNotNullParameter(galleryPaths, "<this>");
                String last = galleryPaths.isEmpty() ? null : (String) galleryPaths.get(galleryPaths.size() - 1);
                if (last == null) {
                    chatFragment.toast("Ajoutez d\u2019abord une photo");
                } else {
                    // The kind-6 sink receives either the early failure below or the upload result
                    // from the thread.
                    CardBuilder uploadSink = new CardBuilder(chatFragment, 6);
                    NearStore store = chatFragment.store;
                    Intrinsics.checkNotNullParameter(store, "store");
                    // Trims whitespace and then trailing slashes, so " x/api// " becomes "x/api".
                    String apiBase = StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), '/');
                    if (apiBase.length() == 0) {
                        // With no base URL, the failure reaches the sink at once on this thread
                        // and no upload thread starts.
                        uploadSink.invoke(new ActionResult(false, "URL manquante", 0, 4, null));
                    } else {
                        MediaPostTask uploadTask = new MediaPostTask(last, store, apiBase, uploadSink, 0, "image/jpeg");
                        // Arguments: start true, isDaemon false, default class loader, no name,
                        // priority -1 for the default. The upload begins at once on a new thread,
                        // so this call does not block.
                        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, uploadTask);
                    }
                }
                break;
            case 5:
                chatFragment.onPickAvatar.invoke();
                break;
            case 6:
                chatFragment.onPickGallery.invoke();
                break;
            case 7:
                // Stops scanning when a scan is running. Otherwise it calls the permission request
                // that comes before a scan.
                if (((Boolean) chatFragment.isScanning.invoke()).booleanValue()) chatFragment.onStopScan.invoke();
                else chatFragment.onRequestScanPermissions.invoke();
                break;
            case 8:
                androidx.appcompat.app.AppCompatActivity context = chatFragment.activity;
                EditText idInput = new EditText(context);
                idInput.setHint("UUID ami");
                EditText nameInput = new EditText(context);
                nameInput.setHint("Nom (optionnel)");

                LinearLayout form = new LinearLayout(context);
                form.setOrientation(LinearLayout.VERTICAL);
                // The add-friend form uses wider side padding than the group form: 24 dp on the
                // sides, 8 dp at top and bottom.
                int padSide = (int) (24 * chatFragment.density);
                int padVertical = (int) (8 * chatFragment.density);
                form.setPadding(padSide, padVertical, padSide, padVertical);
                // Holds both inputs and the screen, so it can read them when Ajouter is pressed.
                AddFriendClickListener addFriendClickListener = new AddFriendClickListener(idInput, chatFragment, nameInput);
                form.addView(idInput);
                form.addView(nameInput);
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                alertBuilder.setTitle("Ajouter un ami");
                alertBuilder.setView(form);

                alertBuilder.setPositiveButton("Ajouter", addFriendClickListener);
                alertBuilder.setNegativeButton("Annuler", null);
                alertBuilder.show();
                break;
            default:
                // Any kind above 8 or below 0 ends here and publishes the profile, with a kind-14
                // CardBuilder as the callback.
                NearMessaging.publishProfile(chatFragment.store, new CardBuilder(chatFragment, 14));
                break;
        }

        return;
    }
}
