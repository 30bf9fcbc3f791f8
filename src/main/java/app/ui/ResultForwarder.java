package app.ui;

/**
 * Every kind hands the result to target unchanged. The kind only picks between identical branches.
 */
public final class ResultForwarder implements b2.d_2 {

    public final int kind;

    public final n3.l_2 target;

    public ResultForwarder(ScanStateLambda scanState, int kind) {
        this.kind = kind;
        this.target = scanState;
    }

    @Override
    public void b(Object result) {
        n3.l_2 functionOne;
        int kind = this.kind;
        functionOne = this.target;
        switch(kind) {
            case 0:
                b3.s_2.l(functionOne, "$tmp0");
                functionOne.g(result);
                return;
            default:
                b3.s_2.l(functionOne, "$tmp0");
                functionOne.g(result);
                return;
        }
    }
}
