/*
 * Wraps a Binder for the Nearby connection service interface named by the descriptor string,
 * passing that descriptor and a fixed 1 to BinderProxy.
 */
package app.nearby.messaging;

import android.os.IBinder;

import nearby.BinderProxy;

public final class ConnectionServiceProxy extends BinderProxy {
    public ConnectionServiceProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.nearby.internal.connection.INearbyConnectionService", 1);
    }
}
