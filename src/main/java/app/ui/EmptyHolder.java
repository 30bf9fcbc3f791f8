package app.ui;

/**
 * The class holds no state, and the constructor ignores its argument.
 */
public final class EmptyHolder {
    public EmptyHolder(o3.e_2 marker) {
    }
}
