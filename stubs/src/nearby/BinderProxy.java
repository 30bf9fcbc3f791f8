// Stand-in for Play services' internal base binder proxy (IInterface over a remote IBinder with an interface
// descriptor); it has no public API in the served libraries.
package nearby;

import android.os.IBinder;
import android.os.IInterface;

public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public BinderProxy(IBinder remote, String descriptor, int unused) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
