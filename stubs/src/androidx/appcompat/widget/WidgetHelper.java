// Stands in for an unidentified appcompat-internal widget helper, a type StateHolder kind 9 holds.
package androidx.appcompat.widget;

public class WidgetHelper {
}
