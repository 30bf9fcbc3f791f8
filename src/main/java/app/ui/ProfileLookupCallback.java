/*
 * Turns a two-argument lookup callback into UI work. invoke casts its arguments to the lookup's
 * ActionResult and the fetched profile, and posts a ProfileScreenUpdater built from them plus the
 * user id and local flag captured at construction. Whatever thread calls invoke, views change only
 * inside the posted runnable.
 */
package app.ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a profile lookup result and moves the header update onto the UI thread; the profile may
 * be null, which ProfileScreenUpdater treats as a failed lookup.
 */
public final class ProfileLookupCallback extends Lambda implements Function2 {
    public final boolean isLocal;
    public final String userId;
    public final NearHubScreen screen;

    public ProfileLookupCallback(NearHubScreen screen, String userId, boolean isLocal) {
        super(2);
        this.screen = screen;
        this.userId = userId;
        this.isLocal = isLocal;
    }

    @Override
    public final Object invoke(Object result, Object profile) {
        // Either cast throws ClassCastException for a wrong argument type, while a null profile
        // casts without error.
        ActionResult r = (ActionResult) result;
        PublicProfile state = (PublicProfile) profile;
        Intrinsics.checkNotNullParameter(r, "r");
        Activity activity = this.screen.activity;
        activity.runOnUiThread(new ProfileScreenUpdater(state, this.userId, this.screen, this.isLocal, r));
        return Unit.INSTANCE;
    }
}
