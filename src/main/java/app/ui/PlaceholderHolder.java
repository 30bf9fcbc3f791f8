/*
 * Class with no state or behaviour, whose one constructor takes an unused marker argument.
 */
package app.ui;

public final class PlaceholderHolder {

    public PlaceholderHolder(kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
    }
}
