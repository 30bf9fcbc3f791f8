/*
 * Declares a stateless companion class whose only constructor ignores its marker argument.
 */
package app.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The empty Kotlin companion object of {@link NearbyManager}; created once when that class loads. */
final class NearbyManagerCompanion {
    NearbyManagerCompanion(DefaultConstructorMarker marker) {
    }
}
