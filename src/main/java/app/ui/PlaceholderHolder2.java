package app.ui;

/**
 * Holds no state, and the marker argument is ignored.
 */
public final class PlaceholderHolder2 {
    public PlaceholderHolder2(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }
}
