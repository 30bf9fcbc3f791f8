/*
 * Handles a failed Nearby connection request for one endpoint. It first drops the endpoint from
 * the pending set. An already-connected error is then treated as success by adding the endpoint to
 * the accepted set, and any other failure goes to the owner's retry logic along with its message.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConnectFailureHandler implements com.google.android.gms.tasks.OnFailureListener {

    public final NearbyManager owner;

    public final String endpointId;

    public ConnectFailureHandler(NearbyManager owner, String endpointId) {
        this.owner = owner;
        this.endpointId = endpointId;
    }

    @Override
    public void onFailure(Exception e) {
        NearbyManager owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        String endpointId = this.endpointId;
        Intrinsics.checkNotNullParameter(endpointId, "$endpointId");
        // Removed first, so the endpoint is no longer pending in either branch.
        owner.pendingConnections.remove(endpointId);
        String message = e.getMessage();
        // A null message becomes "", which matches neither check and so leads to a retry.
        if (message == null) {
            message = "";
        }

        // Status 8003 means the endpoint is already connected
        boolean alreadyConnected = StringsKt.contains(message, "8003", false);
        if (!alreadyConnected) {
            // This fallback text check ignores case, so "already_connected" also counts.
            alreadyConnected = StringsKt.contains(message, "ALREADY_CONNECTED", true);
        }
        if (alreadyConnected) {
            owner.acceptedEndpoints.add(endpointId);
        } else {
            owner.retryConnection(endpointId, message);
        }
    }
}
