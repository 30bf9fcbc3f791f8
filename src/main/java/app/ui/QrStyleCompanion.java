/*
 * An empty type whose creation does no work.
 */
package app.ui;

/**
 * Holds no state, and the marker argument is ignored.
 */
public final class QrStyleCompanion {
    public QrStyleCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }
}
