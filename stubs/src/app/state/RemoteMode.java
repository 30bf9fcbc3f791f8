// Stands in for the unidentified library mode enum whose DEFAULT StateHolder kind 9 stores.
package app.state;

public enum RemoteMode {
    DEFAULT
}
