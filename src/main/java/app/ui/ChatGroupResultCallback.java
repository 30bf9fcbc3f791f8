/*
 * Adapts a two-argument Kotlin function to deliver: invoke casts the first argument to
 * ActionResult and passes the second on untyped. The work is posted to the activity's UI thread,
 * and the open chat is changed through NearHubScreen's static currentChatKey and currentPeerName.
 */
package app.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Result of GroupCreateTask (the group-create dialog). On the UI thread it shows the message;
 * a created group becomes the open chat, and the hub is refreshed either way.
 */
public final class ChatGroupResultCallback extends Lambda implements Function2 {
    public final NearHubScreen host;

    public ChatGroupResultCallback(NearHubScreen host) {
        super(2);
        this.host = host;
    }

    public final void deliver(ActionResult result, Object group) {
        Activity activity = this.host.activity;
        activity.runOnUiThread(() -> {
            this.host.toast(result.message);
            // A failed result, or a value that is not a NearGroup, leaves the open chat as it was.
            // A group with id "g1" sets the key "group:g1".
            if (result.ok && group instanceof NearGroup) {
                NearGroup created = (NearGroup) group;
                NearHubScreen.currentChatKey = "group:" + created.id;
                NearHubScreen.currentPeerName = created.name;
            }
            this.host.onRefresh.invoke();
        });
    }

    @Override
    public final Object invoke(Object result, Object group) {
        // An argument that is not an ActionResult fails here with a ClassCastException.
        deliver((ActionResult) result, group);
        return Unit.INSTANCE;
    }
}
