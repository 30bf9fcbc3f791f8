package app.ui;

import kotlin.jvm.internal.Intrinsics;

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
        int kind = this.kind;
        functionOne = this.target;
        switch(kind) {
            case 0:
                Intrinsics.checkNotNullParameter(functionOne, "$tmp0");
                functionOne.invoke(result);
                return;
            default:
                Intrinsics.checkNotNullParameter(functionOne, "$tmp0");
                functionOne.invoke(result);
                return;
        }
    }
}
