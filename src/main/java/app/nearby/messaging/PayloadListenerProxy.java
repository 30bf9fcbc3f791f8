/*
 * Wraps a Binder for the Nearby payload listener interface, passing its descriptor and a fixed 1
 * to BinderProxy, and exposes it as a PayloadListener.
 */
package app.nearby.messaging;

import android.os.IBinder;

import nearby.BinderProxy;

public final class PayloadListenerProxy extends BinderProxy implements PayloadListener {
    public PayloadListenerProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.nearby.internal.connection.IPayloadListener", 1);
    }
}
