package app.ui;

public final class ProxyTask extends o3.h_2 implements n3.a_2 {

    public final int mode;
    public final n3.a_2 action;

    public ProxyTask(n3.a_2 actionIn, int modeIn) {
        super(0);
        mode = modeIn;
        action = actionIn;
    }

    /**
     * Every branch of both switches calls action once, so mode never changes behaviour. The
     * action's result is dropped and unit returned.
     */
    @Override
    public final Object a() {
        a3.h_2 unit = a3.h_2.a;
        n3.a_2 call = action;
        switch (mode) {
            case 0:
                switch (mode)  {
                    case 0:
                        call.a();
                        break;
                    default:
                        call.a();
                        break;
                }
                break;
            default:
                switch (mode)  {
                    case 0:
                        call.a();
                        break;
                    default:
                        call.a();
                        break;
                }
                break;
        }
        return unit;
    }
}
