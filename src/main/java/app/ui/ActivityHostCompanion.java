package app.ui;

/**
 * Stands for ActivityHost's (HubUi's) Kotlin companion object: it holds no state, callers only
 * reach ActivityHost's statics through it.
 */
public final class ActivityHostCompanion {
    public ActivityHostCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }
}
