package app.ui;

public final class PlaceholderMarker {
    public PlaceholderMarker(o3.e_2 defaultsMarker) {
    }
}
