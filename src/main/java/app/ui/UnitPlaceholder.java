package app.ui;

import internals.DefaultsMarker;

/**
 * Empty class. The constructor ignores its argument.
 */
public final class UnitPlaceholder {
    public UnitPlaceholder(DefaultsMarker defaultsMarker) {
    }
}
