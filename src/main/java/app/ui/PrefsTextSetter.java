package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Callback for a colour text field: kind 0 sets the dark colour, any other kind the light colour.
 */
public final class PrefsTextSetter extends Lambda implements Function1 {
    public final int kind;
    public final ActivityHost hubUi;

    public PrefsTextSetter(ActivityHost hubUi, int i) {
        super(1);
        this.kind = i;
        this.hubUi = hubUi;
    }

    private void applyLightColor(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        ActivityHost.Companion.getClass();
        QrStyle qrStyle = ActivityHost.defaultStyle;
        qrStyle.getClass();
        // The style is shared static state, so the change affects every later use of the default
        // style.
        qrStyle.lightColor = str;
        ActivityHost hubUi = this.hubUi;
        // The pending style is applied before the refresh so the redraw shows the new colour.
        hubUi.applyPendingStyle();
        hubUi.onRefresh.invoke();
    }

    private void applyDarkColor(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        ActivityHost.Companion.getClass();
        QrStyle qrStyle = ActivityHost.defaultStyle;
        qrStyle.getClass();
        qrStyle.darkColor = str;
        ActivityHost hubUi = this.hubUi;
        hubUi.applyPendingStyle();
        hubUi.onRefresh.invoke();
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
