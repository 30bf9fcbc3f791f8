/*
 * Has no fields or methods, and the constructor leaves its marker argument unused.
 */
package app.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Empty class. The constructor ignores its argument.
 */
public final class BleMeshManagerCompanion {
    public BleMeshManagerCompanion(DefaultConstructorMarker defaultsMarker) {
    }
}
