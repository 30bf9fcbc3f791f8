// Stands in for appcompat's private TwilightManager.TwilightState (StateHolder kind 1 holds one); no member is called.
package app.state;

public final class TwilightState {
}
