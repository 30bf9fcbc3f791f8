/*
 * Adapts a Play Services success callback to a one-argument Kotlin function. Each success result
 * is passed unchanged to the ScanStateLambda given at construction. Both kinds take the same path.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ResultForwarder implements com.google.android.gms.tasks.OnSuccessListener {

    public final int kind;

    public final kotlin.jvm.functions.Function1 target;

    public ResultForwarder(ScanStateLambda scanState, int kind) {
        this.kind = kind;
        this.target = scanState;
    }

    @Override
    public void onSuccess(Object result) {
        kotlin.jvm.functions.Function1 target;
        target = this.target;
        switch(this.kind) {
            case 0:
                // Throws if target is null, before the result is delivered.
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke(result);
                return;
            default:
                Intrinsics.checkNotNullParameter(target, "$tmp0");
                target.invoke(result);
                return;
        }
    }
}
