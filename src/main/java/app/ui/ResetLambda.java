package app.ui;

import core.UnitValue;
import functions.ActionCallback;
import jvm.LambdaBase;

/**
 * invoke always returns UnitValue.INSTANCE after running reset.
 */
public final class ResetLambda extends LambdaBase implements ActionCallback {
    public final int action;
    public final HubUi hub;

    public ResetLambda(HubUi hub, int action) {
        super(0);
        this.action = action;
        this.hub = hub;
    }

    @Override
    public final Object invoke() {
        UnitValue unitValue = UnitValue.INSTANCE;
        reset();
        return unitValue;
    }

    /**
     * action 0 clears only the default style's logo and reapplies the pending style. 1 clears
     * pending id, title and URL and replaces the whole default style. 2 drops the logo cache. Any
     * other value drops the pending listener. Every path ends with onRefresh.
     */
    public final void reset() {
        switch (this.action) {
            case 0:
                HubUi.Companion.getClass();
                HubUi.defaultStyle.logoDataUrl = null;
                this.hub.applyPendingStyle();
                this.hub.onRefresh.invoke();
                break;
            case 1:
                HubUi.Companion.getClass();
                HubUi.pendingId = null;
                HubUi.pendingTitle = "";
                HubUi.pendingUrl = "";
                // 131071 is 0x1FFFF, one bit for each of the 17 preceding arguments.
                HubUi.defaultStyle = new QrStyle(null, null, null, null, 0, null, null, null, null, null, 0.0d, null, 0.0d, 0.0d, false, null, 0.0d, 131071, null);
                this.hub.onRefresh.invoke();
                break;
            case 2:
                HubUi.Companion.getClass();
                HubUi.logoCache = null;
                this.hub.onRefresh.invoke();
                break;
            default:
                HubUi.Companion.getClass();
                HubUi.pendingListener = null;
                this.hub.onRefresh.invoke();
                break;
        }
    }
}
