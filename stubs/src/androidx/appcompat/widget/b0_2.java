// Stands in for an unidentified appcompat-internal widget helper (R8 name b0_2), a type StateHolder kind 9 holds.
package androidx.appcompat.widget;

public class b0_2 {
}
