/*
 * Takes a DefaultConstructorMarker, ignores it and holds no state.
 */
package app.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConstructorMarker {
    public ConstructorMarker(DefaultConstructorMarker marker) {
    }
}
