package app.ui;

import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.nearby.NearMessaging;

/**
 * One task class for several chat-screen actions, chosen by kind. Every kind runs dispatch and
 * then returns a3.h_2.a.
 */
public final class ChatActionTask extends o3.h_2 implements n3.a_2 {

    public final int kind;

    public final ChatFragment screen;

    public ChatActionTask(ChatFragment screen, int kind) {
        super(0);
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public Object a() {
        int kind = this.kind;
        switch(kind) {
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
        return a3.h_2.a;
    }

    public final void dispatch() {
        int kind = this.kind;
        ChatFragment chatFragment = this.screen;
        // Kinds: 0 media picker, 1 new-group dialog, 2 load conversations, 3 and 6 gallery picker,
        // 4 upload last gallery photo, 5 avatar picker, 7 scan toggle, 8 add-friend dialog. Any
        // other value fetches cloud info.
        switch(kind) {
            case 0:
                chatFragment.onPickMedia.a();
                break;
            case 1:
                List fr = chatFragment.store.loadFriends();
                // A group needs at least two friends. With fewer, only a toast shows and no dialog
                // opens.
                if (fr.size() < 2) {
                    chatFragment.showToast("Ajoutez au moins 2 amis");
                } else {
                    // select, fr and items are matched by index. The list listener writes select,
                    // and ChatDialogListener reads it on create, so all three must keep the same
                    // order and length.
                    boolean[] select = new boolean[fr.size()];
                    f.n_2 context = chatFragment.activity;
                    EditText inputName = new EditText(context);
                    inputName.setHint("Nom du groupe");
                    Iterable fs = fr;
                    Collection ys = new ArrayList(b3.j_2.l1(fs));
                    for (Object item : (Iterable) fs) {
                        NearFriend nearFriend = (NearFriend) item;
                        ys.add(nearFriend.displayName);
                    }
                    String[] items = (String[]) ys.toArray(new String[0]);
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(1);
                    // Converted to pixels; at density 2.0 this gives 32 px sides and 16 px top and
                    // bottom.
                    int pad = (int) (16 * chatFragment.density);
                    int pad_2 = (int) (8 * chatFragment.density);
                    ll.setPadding(pad, pad_2, pad, pad_2);
                    ll.addView(inputName);
                    f.j_2 dialog = new f.j_2(context);
                    dialog.i("Nouveau groupe");
                    f.g_2 params = (f.g_2) dialog.b;
                    dialog.j(ll);

                    // Multi-choice list of friends, checked state kept in select
                    CheckedItemsListener listener = new CheckedItemsListener(select);
                    params.n = items;
                    params.v = listener;
                    params.r = select;
                    params.s = true;
                    ChatDialogListener listener_2 = new ChatDialogListener(inputName, fr, chatFragment, select);
                    dialog.h("Cr\u00e9er", listener_2);
                    dialog.g("Annuler", null);
                    dialog.k();
                }
                break;
            case 2:
                f.n_2 app2 = chatFragment.activity;
                ResultSink sink = new ResultSink(chatFragment, 1);
                NearMessaging.loadConversations(app2, chatFragment.store, sink);
                break;
            case 3:
                chatFragment.onPickGallery.a();
                break;
            case 4:
                List galleryPaths = chatFragment.store.loadProfile().galleryPaths;
                b3.s_2.l(galleryPaths, "<this>");
                // Uses the most recently added gallery photo. An empty gallery gives null, and
                // only a toast is shown.
                String last = galleryPaths.isEmpty() ? null : (String) galleryPaths.get(galleryPaths.size() - 1);
                if (last == null) {
                    chatFragment.showToast("Ajoutez d\u2019abord une photo");
                } else {
                    ResultSink uploadSink = new ResultSink(chatFragment, 6);
                    NearStore store = chatFragment.store;
                    b3.s_2.l(store, "store");
                    String apiBase = v3.m_2.Z0(v3.m_2.X0(store.getApiUrl()).toString(), '/');
                    // An empty API base is reported through the same sink, so the caller sees one
                    // failure path and no thread is started.
                    if (apiBase.length() == 0) {
                        uploadSink.g(new PostResult(false, "URL manquante", 0, 4, null));
                    } else {
                        MediaPostTask resultHandler_2 = new MediaPostTask(last, apiBase, store, uploadSink);
                        // The upload runs on its own thread, and its outcome arrives through
                        // uploadSink.
                        new e3.a_2(resultHandler_2).start();
                    }
                }
                break;
            case 5:
                chatFragment.onPickAvatar.a();
                break;
            case 6:
                chatFragment.onPickGallery.a();
                break;
            case 7:
                // One button toggles scanning: it stops when already scanning, and otherwise asks
                // for permissions first.
                if (((Boolean) chatFragment.isScanning.a()).booleanValue()) chatFragment.onStopScan.a();
                else chatFragment.onRequestScanPermissions.a();
                break;
            case 8:
                f.n_2 context_2 = chatFragment.activity;
                EditText idInput = new EditText(context_2);
                idInput.setHint("UUID ami");
                EditText nameInput = new EditText(context_2);
                nameInput.setHint("Nom (optionnel)");

                LinearLayout linearLayout = new LinearLayout(context_2);
                linearLayout.setOrientation(1);
                // At density 2.0 this gives 48 px sides and 16 px top and bottom.
                int padSide = (int) (24 * chatFragment.density);
                int padVertical = (int) (8 * chatFragment.density);
                linearLayout.setPadding(padSide, padVertical, padSide, padVertical);
                AddFriendClickListener addFriendClickListener = new AddFriendClickListener(idInput, chatFragment, nameInput);
                linearLayout.addView(idInput);
                linearLayout.addView(nameInput);
                f.j_2 alertBuilder = new f.j_2(context_2);
                alertBuilder.i("Ajouter un ami");
                alertBuilder.j(linearLayout);

                alertBuilder.h("Ajouter", addFriendClickListener);
                alertBuilder.g("Annuler", null);
                alertBuilder.k();
                break;
            default:
                NearMessaging.fetchCloudInfo(chatFragment.store, new ResultSink(chatFragment, 14));
                break;
        }

        return;
    }
}
