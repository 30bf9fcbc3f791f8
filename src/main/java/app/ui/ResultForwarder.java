package app.ui;

/**
 * Every kind hands the result to target unchanged. The kind only picks between identical branches.
 */
public final class ResultForwarder implements com.google.android.gms.tasks.OnSuccessListener {

    public final int kind;

    public final kotlin.jvm.functions.Function1 target;

    public ResultForwarder(ScanStateLambda scanState, int kind) {
        this.kind = kind;
        this.target = scanState;
    }

    @Override
    public void onSuccess(Object result) {
        kotlin.jvm.functions.Function1 functionOne;
        functionOne = this.target;
        switch(this.kind) {
            case 0:
                b3.s_2.l(functionOne, "$tmp0");
                functionOne.invoke(result);
                return;
            default:
                b3.s_2.l(functionOne, "$tmp0");
                functionOne.invoke(result);
                return;
        }
    }
}
