// Stands in for the unidentified library owner type StateHolder kind 9 holds; no member is called.
package app.state;

public interface RemoteOwner {
}
