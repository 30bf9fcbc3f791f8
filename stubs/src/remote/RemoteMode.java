// Stands in for the unidentified library mode enum whose DEFAULT StateHolder kind 9 stores.
package remote;

public enum RemoteMode {
    DEFAULT
}
