/*
 * Writes one colour string from a text field into the shared static ActivityHost.defaultStyle,
 * then reapplies the pending style and refreshes the host. The kind fixed at construction picks
 * the field, and invoke only dispatches. Nothing validates the string here. When QrRenderer draws
 * the style, an unparseable value falls back to black for dark and white for light.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Callback for a colour text field: kind 0 sets the dark colour, any other kind the light colour.
 */
public final class QrColorSetter extends Lambda implements Function1 {
    public final int kind;
    public final ActivityHost host;

    public QrColorSetter(ActivityHost host, int kind) {
        super(1);
        this.kind = kind;
        this.host = host;
    }

    private void applyLightColor(String color) {
        Intrinsics.checkNotNullParameter(color, "it");
        // Each getClass call acts only as a null check on the companion and the style. A null
        // defaultStyle throws before any field is written.
        ActivityHost.Companion.getClass();
        QrStyle qrStyle = ActivityHost.defaultStyle;
        qrStyle.getClass();
        // The style is shared static state, so the change affects every later use of the default
        // style.
        qrStyle.lightColor = color;
        ActivityHost host = this.host;
        // The pending style is applied before the refresh so the redraw shows the new colour.
        host.applyPendingStyle();
        host.onRefresh.invoke();
    }

    private void applyDarkColor(String color) {
        Intrinsics.checkNotNullParameter(color, "it");
        ActivityHost.Companion.getClass();
        QrStyle qrStyle = ActivityHost.defaultStyle;
        qrStyle.getClass();
        qrStyle.darkColor = color;
        ActivityHost host = this.host;
        host.applyPendingStyle();
        host.onRefresh.invoke();
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unitValue = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                applyDarkColor((String) obj);
                return unitValue;
            default:
                applyLightColor((String) obj);
                return unitValue;
        }
    }
}
