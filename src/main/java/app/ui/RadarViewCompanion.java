/*
 * An empty class with no fields or methods; its only constructor accepts a Kotlin
 * DefaultConstructorMarker and ignores it.
 */
package app.ui;

public final class RadarViewCompanion {
    public RadarViewCompanion(kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
    }
}
