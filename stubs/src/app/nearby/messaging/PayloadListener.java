// Stand-in for com.google.android.gms.nearby.internal.connection.IPayloadListener (a Nearby AIDL interface;
// play-services-nearby is not served). No member is called.
package app.nearby.messaging;

public interface PayloadListener {
}
