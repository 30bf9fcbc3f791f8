/*
 * Declares a stateless companion class whose only constructor ignores its marker argument.
 */
package app.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** The empty Kotlin companion object of {@link NearProfile}; created once when that class loads. */
final class NearProfileCompanion {
    NearProfileCompanion(DefaultConstructorMarker marker) {
    }
}
