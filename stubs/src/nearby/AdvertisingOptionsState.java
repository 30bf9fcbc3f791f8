// Stands in for play-services-nearby's internal state of AdvertisingOptions.Builder: the fields
// NearbyManager.startAdvertising sets while it builds the options inline (strategy, low power, the advertising
// and upgrade medium lists and their per-medium flags, connection type, low-power mode). The app then hands the
// public AdvertisingOptions to ConnectionsClient.startAdvertising; nothing else reads these fields.
package nearby;

import com.google.android.gms.nearby.connection.Strategy;

public final class AdvertisingOptionsState {
    public Strategy b;
    public boolean v;
    public boolean e;
    public boolean f;
    public boolean h = true;
    public boolean j;
    public boolean k;
    public boolean l;
    public boolean n;
    public boolean w;
    public int[] y;
    public int[] z;
    public int B;
    public int E;
}
