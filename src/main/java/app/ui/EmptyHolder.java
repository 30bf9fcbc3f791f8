/*
 * Empty class whose only constructor ignores its marker argument.
 */
package app.ui;

public final class EmptyHolder {
    public EmptyHolder(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    }
}
