package app.ui;

/**
 * Base of the mail API results (OkResult, FailResult). It holds
 * nothing; the marker only mirrors the Kotlin sealed-class constructor the subclasses call.
 */
public abstract class BaseAction {
    protected BaseAction(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }
}
