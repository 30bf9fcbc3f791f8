// Stand-in for com.google.android.gms.nearby.Nearby (play-services-nearby, not served): the entry point of the
// Nearby Connections API; each call hands out a client on the in-process medium (see connection/InProcessMedium).
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.InProcessMedium;

public final class Nearby {
    private Nearby() {
    }

    public static ConnectionsClient getConnectionsClient(Context context) {
        return InProcessMedium.newClient(context);
    }
}
