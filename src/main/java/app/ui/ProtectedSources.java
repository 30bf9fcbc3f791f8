/*
 * Decides whether a source id must be kept by delegating entirely to RadioStations.isCmRadio; the
 * class has no state.
 */
package app.ui;

/**
 * Music sources that the "Retirer" action must never remove: the built-in Cameroon radio playlist.
 */
public final class ProtectedSources {
    private ProtectedSources() {
    }

    public static boolean contains(String sourceId) {
        return RadioStations.isCmRadio(sourceId);
    }
}
