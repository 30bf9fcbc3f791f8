/*
 * Delivers one stored endpoint event to a listener, with the branch chosen by kind. Kind 0 reports
 * a connection result carrying an ERROR status, kind 1 reports a disconnection, and any other kind
 * reports a lost endpoint to an EndpointDiscoveryHandler. The object handed to notifyListener must
 * be the listener type that matches kind, or the cast throws ClassCastException.
 */
package app.nearby.messaging;

import com.google.android.gms.common.api.internal.ListenerHolder;
import app.ui.EndpointDiscoveryHandler;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;

public final class EndpointConsumer implements ListenerHolder.Notifier {
    /**
     * Fixed at construction and read only by the switch in notifyListener.
     */
    public final int kind;
    public final String endpointId;

    public EndpointConsumer(String endpointId, int kind) {
        this.kind = kind;
        this.endpointId = endpointId;
    }

    @Override
    public final void notifyListener(Object object) {
        switch (this.kind) {
            case 0:
                ((ConnectionLifecycleCallback) object).onConnectionResult(this.endpointId, new ConnectionResolution(new Status(CommonStatusCodes.ERROR)));
                return;
            case 1:
                ((ConnectionLifecycleCallback) object).onDisconnected(this.endpointId);
                return;
            default:
                ((EndpointDiscoveryHandler) object).onEndpointLost(this.endpointId);
                return;
        }
    }

    @Override
    public final void onNotifyListenerFailed() {
    }
}
