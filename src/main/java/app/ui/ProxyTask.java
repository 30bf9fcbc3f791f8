/*
 * Wraps a no-argument action so it can be run later as a function value, holding an integer mode
 * beside it.
 */
package app.ui;

public final class ProxyTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final int mode;
    public final kotlin.jvm.functions.Function0 action;

    public ProxyTask(kotlin.jvm.functions.Function0 actionIn, int modeIn) {
        super(0);
        mode = modeIn;
        action = actionIn;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        kotlin.jvm.functions.Function0 call = action;
        // Every path through the nested switches calls the stored action exactly once, so the
        // outcome is the same for any mode; the action's own return value is dropped and Unit is
        // returned.
        switch (mode) {
            case 0:
                switch (mode)  {
                    case 0:
                        call.invoke();
                        break;
                    default:
                        call.invoke();
                        break;
                }
                break;
            default:
                switch (mode)  {
                    case 0:
                        call.invoke();
                        break;
                    default:
                        call.invoke();
                        break;
                }
                break;
        }
        return unit;
    }
}
