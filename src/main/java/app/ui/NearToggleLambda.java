/*
 * A one-argument callback holding a MainActivity and a flag. Its invoke hands the activity's
 * NearStore and the negated flag to NearMessaging.syncMessages.
 */
package app.ui;

import app.nearby.NearMessaging;
import com.nordevex.baobab.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Starts a message sync once an ActionResult arrives. ScreenCallbacks kind 0 receives the
 * pull result.
 */
public final class NearToggleLambda extends Lambda implements Function1 {
    public final MainActivity activity;
    /**
     * Passed to syncMessages inverted, so true here sends false.
     */
    public final boolean enabled;

    public NearToggleLambda(MainActivity activity, boolean enabled) {
        super(1);
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override // functions.FunctionOne
    public final Object invoke(Object obj) {
        // The ActionResult is only null-checked; its content does not affect the sync.
        Intrinsics.checkNotNullParameter((ActionResult) obj, "it");
        MainActivity mainActivity = this.activity;
        NearStore nearStore = mainActivity.nearStore;
        if (nearStore != null) {
            NearMessaging.syncMessages(mainActivity, nearStore, !this.enabled, new ScreenCallbacks(mainActivity, 0));
            return Unit.INSTANCE;
        }
        // Reached when the activity's nearStore was never assigned. The lateinit accessor throws
        // here, so the following throw is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("nearStore");
        throw null;
    }
}
