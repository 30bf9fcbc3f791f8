/*
 * Deferred Nearby action on one NearbyManager, chosen by kind. Kind 0 retries an acknowledgement.
 * Kind 1 requests a connection only while advertising and before the endpoint is accepted. Every
 * other kind requests a connection with no check.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * For kind 0, endpointId holds a message id and goes to retryAck. All other kinds treat it as
 * an endpoint id.
 */
public final class EndpointTask implements Runnable {

    public final int kind;

    public final NearbyManager owner;

    public final String endpointId;

    public EndpointTask(NearbyManager owner, String endpointId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.endpointId = endpointId;
    }

    @Override
    public void run() {
        switch(kind) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(endpointId, "$messageId");
                owner.retryAck(endpointId);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(endpointId, "$endpointId");
                // Both conditions are read when the task runs, not when it is scheduled. If
                // advertising stopped or the endpoint was accepted in the meantime, no request is
                // made.
                if (owner.advertising && !owner.acceptedEndpoints.contains(endpointId)) NearbyManager.requestConnection(owner, endpointId);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(endpointId, "$endpointId");
                NearbyManager.requestConnection(owner, endpointId);
                break;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(endpointId, "$endpointId");
                NearbyManager.requestConnection(owner, endpointId);
        }
    }
}
