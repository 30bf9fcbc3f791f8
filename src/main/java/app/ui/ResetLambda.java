/*
 * Clears one piece of ActivityHost's shared static state, chosen by the action code, then calls
 * the host's onRefresh. Action 0 drops the default style's logo, 1 resets the pending item and
 * style, 2 empties the logo cache, and any other code clears the pending listener.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * invoke always returns Unit.INSTANCE after running reset.
 */
public final class ResetLambda extends Lambda implements Function0 {
    public final int action;
    public final ActivityHost hub;

    public ResetLambda(ActivityHost hub, int action) {
        // Declares arity 0, matching Function0.
        super(0);
        this.action = action;
        this.hub = hub;
    }

    @Override
    public final Object invoke() {
        Unit unitValue = Unit.INSTANCE;
        reset();
        return unitValue;
    }

    public final void reset() {
        switch (this.action) {
            case 0:
                ActivityHost.Companion.getClass();
                ActivityHost.defaultStyle.logoDataUrl = null;
                // The style change is applied before the refresh, so the refresh already sees it.
                this.hub.applyPendingStyle();
                this.hub.onRefresh.invoke();
                break;
            case 1:
                ActivityHost.Companion.getClass();
                ActivityHost.pendingId = null;
                // The pending id becomes null, but the title and URL become empty strings rather
                // than null.
                ActivityHost.pendingTitle = "";
                ActivityHost.pendingUrl = "";
                // 131071 is 0x1FFFF, which sets the low 17 bits, one for each argument before the
                // mask.
                ActivityHost.defaultStyle = new QrStyle(null, null, null, null, 0, null, null, null, null, null, 0.0d, null, 0.0d, 0.0d, false, null, 0.0d, 131071, null);
                this.hub.onRefresh.invoke();
                break;
            case 2:
                ActivityHost.Companion.getClass();
                ActivityHost.logoCache = null;
                this.hub.onRefresh.invoke();
                break;
            default:
                ActivityHost.Companion.getClass();
                ActivityHost.pendingListener = null;
                this.hub.onRefresh.invoke();
                break;
        }
    }
}
