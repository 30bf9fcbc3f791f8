package app.ui;

public final class PlaceholderMarker {
    public PlaceholderMarker(kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
    }
}
