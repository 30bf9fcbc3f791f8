// Stands in for play-services-nearby's internal state of ConnectionOptions.Builder: the fields
// NearbyManager.requestConnection sets while it builds the options inline (low power, connection and upgrade
// medium lists and their per-medium flags, connection type). The app then hands the public ConnectionOptions to
// ConnectionsClient.requestConnection; nothing else reads these fields.
package nearby;

public final class ConnectionOptionsState {
    public boolean m;
    public boolean c;
    public boolean d;
    public boolean e;
    public boolean f;
    public boolean g;
    public boolean h;
    public boolean i;
    public int[] p;
    public int[] q;
    public int t;

    /** Turns on the flag of one medium (2 Bluetooth, 4 BLE, 5 Wi-Fi LAN, 6 Wi-Fi Aware, 7 NFC, 9 Wi-Fi direct). */
    public static void enableMedium(int medium, ConnectionOptionsState options) {
        switch (medium) {
            case 2:
                options.c = true;
                break;
            case 4:
                options.d = true;
                break;
            case 5:
                options.f = true;
                break;
            case 6:
                options.e = true;
                break;
            case 7:
                options.g = true;
                break;
            case 9:
                options.h = true;
                break;
            default:
                options.i = true;
        }
    }
}
