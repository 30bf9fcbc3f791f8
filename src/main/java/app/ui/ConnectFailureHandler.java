package app.ui;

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
        b3.s_2.l(owner, "this$0");
        String endpointId = this.endpointId;
        b3.s_2.l(endpointId, "$endpointId");
        // Removed before either branch, so a failed endpoint is never left marked as pending.
        owner.pendingConnections.remove(endpointId);
        String message = e.getMessage();
        if (message == null) {
            // An empty string stands in for a null message, so the substring checks below need no
            // null guard.
            message = "";
        }

        // Status 8003 means the endpoint is already connected
        boolean alreadyConnected = v3.m_2.r0(message, "8003", false);
        if (!alreadyConnected) {
            alreadyConnected = v3.m_2.r0(message, "ALREADY_CONNECTED", true);
        }
        if (alreadyConnected) {
            // Treated as success: the endpoint counts as accepted, and no retry is scheduled.
            owner.acceptedEndpoints.add(endpointId);
        } else {
            owner.retryConnection(endpointId, message);
        }
    }
}
