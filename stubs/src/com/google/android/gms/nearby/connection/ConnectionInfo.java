// Stand-in for com.google.android.gms.nearby.connection.ConnectionInfo (play-services-nearby, not served).
package com.google.android.gms.nearby.connection;

public final class ConnectionInfo {
    private final String endpointName;

    public ConnectionInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
