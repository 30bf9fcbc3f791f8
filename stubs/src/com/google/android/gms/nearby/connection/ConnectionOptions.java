// Stand-in for com.google.android.gms.nearby.connection.ConnectionOptions (play-services-nearby, not served).
package com.google.android.gms.nearby.connection;

public final class ConnectionOptions {
    private ConnectionOptions() {
    }

    public static final class Builder {
        public ConnectionOptions build() {
            return new ConnectionOptions();
        }
    }
}
