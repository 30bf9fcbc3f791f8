/*
 * Bundles several UI callbacks for a NearHubScreen into one Function1 object. The kind fixed at
 * construction picks the behaviour: rendering one card's contents into a LinearLayout, handing a
 * received list to the UI thread, or passing an ActionResult on. invoke picks the method, and
 * buildCard, postList and postToUi each switch on the same kind again, so a kind only works with
 * the argument type that invoke casts for it. The cards read static state shared on NearHubScreen
 * (groups, stories, presenceByKey) and the owner's store, and attach buttons to task objects that
 * keep a reference to the owner.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.nearby.NearMessaging;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CardBuilder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Set once in the constructor and read twice on each call, first in invoke and then inside the
     * chosen method, so both switches must agree on what each value means.
     */
    public final int kind;
    public final NearHubScreen owner;

    public CardBuilder(NearHubScreen owner, int kind) {
        // The argument 1 gives the Lambda base class its arity, matching the single parameter of
        // invoke.
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Always returns the unit value. Kinds 0, 2, 7, 9 and 10 build a card into a LinearLayout.
     * Kinds 3 to 5 post a list. Every other kind handles an ActionResult.
     */
    @Override
    public final Object invoke(Object obj) {
        // Every branch returns Kotlin's Unit singleton, since this function has no meaningful
        // result.
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Each branch casts the argument for its kind, so a mismatched argument, such as a List
        // passed to a kind 0 builder, fails with ClassCastException before any work is done.
        switch (kind) {
            case 0:
                buildCard((LinearLayout) obj);
                return unit;
            case 1:
                postToUi((ActionResult) obj);
                return unit;
            case 2:
                buildCard((LinearLayout) obj);
                return unit;
            case 3:
                postList((List) obj);
                return unit;
            case 4:
                postList((List) obj);
                return unit;
            case 5:
                postList((List) obj);
                return unit;
            case 6:
                postToUi((ActionResult) obj);
                return unit;
            case 7:
                buildCard((LinearLayout) obj);
                return unit;
            case 8:
                postToUi((ActionResult) obj);
                return unit;
            case 9:
                buildCard((LinearLayout) obj);
                return unit;
            case 10:
                buildCard((LinearLayout) obj);
                return unit;
            case 11:
                postToUi((ActionResult) obj);
                return unit;
            case 12:
                postToUi((ActionResult) obj);
                return unit;
            case 13:
                postToUi((ActionResult) obj);
                return unit;
            case 14:
                postToUi((ActionResult) obj);
                return unit;
            default:
                postToUi((ActionResult) obj);
                return unit;
        }
    }

    /**
     * Appends one card's views to the given layout, starting with an 18sp headline. Kinds 0, 2, 7
     * and 9 have their own cases, and the friends card in the default branch is what kind 10, and
     * any other kind that reaches here, renders.
     */
    public final void buildCard(LinearLayout layout) {
        NearHubScreen owner = this.owner;
        switch (this.kind) {
            case 0: {
                // Throws NullPointerException on a null layout before any view is added.
                Intrinsics.checkNotNullParameter(layout, "$this$card");
                layout.addView(owner.headline("Groupes Near", 18.0F));
                layout.addView(owner.label("Cr\u00e9ez un groupe avec 2+ amis."));
                layout.addView(NearHubScreen.primaryButton(owner, "Cr\u00e9er un groupe\u2026", new ChatActionTask(owner, 1)));
                // The group list is static and shared; when empty a placeholder label is shown,
                // otherwise one button per group, e.g. a group named Team with three member ids
                // reads "Team (3)".
                if (NearHubScreen.groups.isEmpty()) {
                    layout.addView(owner.label("Aucun groupe."));
                } else {
                    for (NearGroup group : (List<NearGroup>) NearHubScreen.groups) {
                        layout.addView(owner.button(group.name + " (" + group.memberIds.size() + ")", new MailTask(group, 7, owner)));
                    }
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(layout, "$this$card");
                layout.addView(owner.headline("Near Cloud", 18.0F));
                // The field is prefilled with the stored API URL, and the hint appears only when
                // that text is empty.
                EditText text = new EditText(owner.activity);
                text.setText(owner.store.getApiUrl());
                text.setHint("https://updates.example/near");
                text.setSingleLine();
                layout.addView(text);
                // SettingsAction receives the EditText itself, not its text at build time.
                layout.addView(owner.button("Sauver URL", new SettingsAction(owner, text, 1)));
                layout.addView(owner.button("Synchroniser maintenant", new ChatActionTask(owner, 2)));
                return;
            }
            case 7: {
                Intrinsics.checkNotNullParameter(layout, "$this$card");
                layout.addView(owner.headline("Stories 24 h", 18.0F));
                layout.addView(owner.button("Publier une story (photo)", new ChatActionTask(owner, 3)));
                layout.addView(owner.label("Astuce : ajoutez une photo \u00e0 la galerie puis \u00ab Publier story galerie \u00bb."));
                layout.addView(owner.button("Publier story (derni\u00e8re galerie)", new ChatActionTask(owner, 4)));
                if (NearHubScreen.stories.isEmpty()) {
                    layout.addView(owner.label("Aucune story pour l\u2019instant."));
                } else {
                    // Only the first 8 stories are listed.
                    for (NearStory story : (List<NearStory>) CollectionsKt.take(NearHubScreen.stories, 8)) {
                        String author = story.displayName;
                        String caption = story.text;
                        // A blank caption is shown as "Story" instead.
                        if (StringsKt.isBlank(caption)) {
                            caption = "Story";
                        }
                        // Each line is the author name and the caption joined by a middle dot.
                        layout.addView(owner.label(author + " \u00b7 " + caption));
                    }
                }
                return;
            }
            case 9: {
                Intrinsics.checkNotNullParameter(layout, "$this$card");
                layout.addView(owner.headline("Autour de moi", 18.0F));
                Context context = owner.activity;
                // Height is 220 density-independent pixels converted to pixels and truncated by
                // the int cast, e.g. a density of 2.0 gives 440 px.
                RadarView radar = new RadarView(context, null, 2, null);
                float density = owner.density;
                radar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (220 * density)));
                // isScanning and peers are suppliers on the owner; scanning is invoked again at
                // each use below instead of being read once.
                kotlin.jvm.functions.Function0 scanning = owner.isScanning;
                radar.setScanning((Boolean) scanning.invoke());
                kotlin.jvm.functions.Function0 peers = owner.peers;
                radar.setPeers((List) peers.invoke());
                layout.addView(radar);
                CharSequence status = (CharSequence) owner.statusText.invoke();
                // A blank status from the owner is replaced by a fallback text that depends on
                // whether a scan is running.
                if (StringsKt.isBlank(status)) {
                    if ((Boolean) scanning.invoke()) {
                        status = "Recherche radio autour de vous\u2026";
                    } else {
                        status = "Nearby (Android\u2194Android) + BLE (\u2194 iOS) \u2014 sans Internet";
                    }
                }
                layout.addView(owner.label((String) status));
                // The label toggles with the scan state, but the same ChatActionTask selector is
                // attached in both cases.
                layout.addView(NearHubScreen.primaryButton(owner,
                        ((Boolean) scanning.invoke()).booleanValue() ? "Arr\u00eater le scan" : "Scanner l\u2019entourage",
                        new ChatActionTask(owner, 7)));
                if (!(Boolean) scanning.invoke()) {
                    layout.addView(owner.label("Astuce BLE : pour \u00eatre \u201ctrouv\u00e9\u201d, au moins un des deux appareils doit garder le radar/scan ON."));
                }
                // Background notification settings come from a private preferences file,
                // defaulting to disabled and a 30 minute interval.
                SharedPreferences prefs = context.getSharedPreferences("baobab_near_background", Context.MODE_PRIVATE);
                boolean enabled = prefs.getBoolean("enabled", false);
                long interval = prefs.getLong("interval_min", 30L);
                // Stored values below one minute are raised to 1, so 0 or a negative value shows
                // as "1 mn".
                if (interval < 1L) {
                    interval = 1L;
                }
                // Only 15, 30 and 60 get fixed labels; any other value is printed in minutes, e.g.
                // 45 gives "45 mn" and 120 gives "120 mn", not "2 h".
                String intervalText = interval == 15L ? "15 mn" : interval == 30L ? "30 mn" : interval == 60L ? "1 h" : interval + " mn";
                // When disabled the button shows the disabled text whatever the interval; MailTask
                // is given the preferences object.
                layout.addView(owner.button("Notifications fond : " + (!enabled ? "d\u00e9sactiv\u00e9" : intervalText),
                        new MailTask(owner, 9, prefs)));
                // The peers supplier is invoked again here, so this list comes from a separate
                // call from the one used for the radar.
                List list = (List) peers.invoke();
                if (list.isEmpty()) {
                    layout.addView(owner.label("Aucun pair pour l\u2019instant."));
                } else {
                    for (NearPeer peer : (List<NearPeer>) list) {
                        LinearLayout row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.VERTICAL);
                        // Row padding is 8dp on every side, converted and truncated like the radar
                        // height.
                        int padding = (int) (8 * density);
                        row.setPadding(padding, padding, padding, padding);
                        String name = peer.getDisplayName();
                        TextView view = new TextView(context);
                        view.setText(name);
                        view.setTextSize(15.0F);
                        view.setTypeface(null, Typeface.BOLD);
                        view.setTextColor(owner.inkColor);
                        row.addView(view);
                        String key = peer.getUserId();
                        // Provisional "pending:" and "ble:" keys are never matched against contacts.
                        boolean known = !StringsKt.startsWith(key, "pending:", false) && !StringsKt.startsWith(key, "ble:", false) && owner.store.isFriend(key);
                        boolean connected = peer.getConnected();
                        // The status line is picked in order: known contact; connected with a
                        // non-pending key, which shows the raw key; connected but pending;
                        // otherwise only seen nearby. For example, a connected peer keyed "ble:x"
                        // is never known, so its key "ble:x" itself is shown.
                        row.addView(owner.label(known ? "D\u00e9j\u00e0 dans vos contacts"
                                : connected && !StringsKt.startsWith(key, "pending:", false) ? key
                                : connected ? "Connect\u00e9 \u2014 \u00e9change du profil\u2026"
                                : "Vu \u00e0 proximit\u00e9 \u2014 lien en cours\u2026"));
                        if (known) {
                            row.addView(owner.label("Le scan continue pour d\u2019autres proches."));
                        }
                        // The two PeerSendAction calls pass peer and owner in opposite orders,
                        // which selects different constructors.
                        row.addView(owner.button("Ouvrir le chat", new PeerSendAction(peer, owner)));
                        // The gallery button appears only for connected peers whose key is not
                        // pending, which includes "ble:" keys.
                        if (connected && !StringsKt.startsWith(key, "pending:", false)) {
                            row.addView(owner.button("Envoyer ma galerie", new PeerSendAction(owner, peer)));
                        }
                        layout.addView(row);
                    }
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(layout, "$this$card");
                layout.addView(owner.headline("Amis & chat", 18.0F));
                layout.addView(owner.label("Pr\u00e9sence en ligne + chat distant."));
                layout.addView(NearHubScreen.primaryButton(owner, "Ajouter un ami par ID\u2026", new ChatActionTask(owner, 8)));
                NearStore store = owner.store;
                // Friends are loaded from the store afresh each time the card is built.
                ArrayList list = store.loadFriends();
                if (list.isEmpty()) {
                    layout.addView(owner.label("Aucun ami \u2014 ajoutez un ID, scannez un QR, ou activez le radar Near."));
                } else {
                    for (NearFriend friend : (ArrayList<NearFriend>) list) {
                        AppCompatActivity activity = owner.activity;
                        LinearLayout row = new LinearLayout(activity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        float density = owner.density;
                        int padX = (int) (4 * density);
                        int padY = (int) (6 * density);
                        row.setPadding(padX, padY, padX, padY);
                        // Presence is looked up by user id in a static map; a missing entry counts
                        // as offline.
                        NearPresence presence = (NearPresence) NearHubScreen.presenceByKey.get(friend.userId);
                        boolean online = presence != null && presence.online;
                        Button button = new Button(activity);
                        String id = friend.userId;
                        int unread = store.unreadCount(id);
                        StringBuilder builder = new StringBuilder();
                        builder.append(friend.displayName);
                        builder.append('\n');
                        // The second line of the label prefers the unread count, then online
                        // status, then a default; the plural "s" is added above one, e.g. 1 gives
                        // "1 non lu" and 3 gives "3 non lus".
                        if (unread > 0) {
                            builder.append(unread + " non lu" + (unread > 1 ? "s" : ""));
                        } else if (online) {
                            builder.append("En ligne");
                        } else {
                            builder.append("Profil \u00b7 photos");
                        }
                        String s = builder.toString();
                        Intrinsics.checkNotNullExpressionValue(s, "toString(...)");
                        button.setText(s);
                        button.setAllCaps(false);
                        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        // Zero width with weight 1 makes this button take whatever width the chat
                        // and remove buttons leave in the row.
                        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                        button.setOnClickListener(new FriendActionClickListener(friend, owner, 0));
                        row.addView(button);
                        Button chatButton = new Button(activity);
                        // The unread count is queried from the store a second time for the chat
                        // button's label.
                        int chatUnread = store.unreadCount(id);
                        chatButton.setText(chatUnread > 0 ? "Chat (" + chatUnread + ")" : "Chat");
                        chatButton.setAllCaps(false);
                        chatButton.setOnClickListener(new FriendActionClickListener(friend, owner, 1));
                        row.addView(chatButton);
                        Button removeButton = new Button(activity);
                        removeButton.setText("\u00d7");
                        removeButton.setAllCaps(false);
                        // The remove button uses the (owner, friend) constructor of
                        // FriendActionClickListener, unlike the two buttons above that pass a
                        // selector.
                        removeButton.setOnClickListener(new FriendActionClickListener(owner, friend));
                        row.addView(removeButton);
                        layout.addView(row);
                    }
                }
                return;
            }
        }
    }

    /**
     * Checks the list for null, then wraps it in a runnable handed to runOnUiThread, which runs it
     * at once when already on the UI thread and otherwise queues it there.
     */
    public final void postList(List list) {
        NearHubScreen owner = this.owner;
        switch (this.kind) {
            case 3:
                Intrinsics.checkNotNullParameter(list, "list");
                owner.activity.runOnUiThread(new ListUpdateRunnable(list, 0));
                return;
            case 4:
                Intrinsics.checkNotNullParameter(list, "list");
                owner.activity.runOnUiThread(new ListUpdateRunnable(list, 1));
                return;
            default:
                Intrinsics.checkNotNullParameter(list, "list");
                // Kind 5, and any other kind that reaches this branch, uses a DispatchRunnable
                // with selector 19 that also holds the owner.
                owner.activity.runOnUiThread(new androidx.activity.DispatchRunnable(list, 19, owner));
                return;
        }
    }

    /**
     * Kind 1 starts a message sync ending in ChatSyncResultCallback. Every other kind posts a
     * TransferStatusRunnable to the UI thread, using variant 0 to 6 according to the kind.
     */
    public final void postToUi(ActionResult result) {
        NearHubScreen owner = this.owner;
        switch (this.kind) {
            case 1:
                // Here the result goes to a callback passed to syncMessages; unlike every other
                // case, this one does not call runOnUiThread itself.
                Intrinsics.checkNotNullParameter(result, "flush");
                AppCompatActivity context = owner.activity;
                ChatSyncResultCallback task = new ChatSyncResultCallback(owner, result);
                NearMessaging.syncMessages(context, owner.store, true, task);
                return;
            case 6:
                Intrinsics.checkNotNullParameter(result, "r");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 0));
                return;
            case 8:
                Intrinsics.checkNotNullParameter(result, "r");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 1));
                return;
            case 11:
                Intrinsics.checkNotNullParameter(result, "r");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 2));
                return;
            case 12:
                Intrinsics.checkNotNullParameter(result, "it");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 3));
                return;
            case 13:
                Intrinsics.checkNotNullParameter(result, "it");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 4));
                return;
            case 14:
                Intrinsics.checkNotNullParameter(result, "r");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 5));
                return;
            // Reached by kind 15 and above and by any other kind that invoke routes to this
            // method.
            default:
                Intrinsics.checkNotNullParameter(result, "r");
                owner.activity.runOnUiThread(new TransferStatusRunnable(owner, result, 6));
                return;
        }
    }
}
