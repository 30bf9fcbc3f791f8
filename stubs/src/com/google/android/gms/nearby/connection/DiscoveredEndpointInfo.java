// Stand-in for com.google.android.gms.nearby.connection.DiscoveredEndpointInfo (play-services-nearby, not served).
package com.google.android.gms.nearby.connection;

public final class DiscoveredEndpointInfo {
    private final String endpointName;

    public DiscoveredEndpointInfo(String endpointName) {
        this.endpointName = endpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
