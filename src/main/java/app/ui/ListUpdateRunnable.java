package app.ui;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;


/**
 * action 0 stores the list (stories) as NearHubScreen.stories and any other value as
 * NearHubScreen.groups. The reference is stored as is, so later changes to the list show through.
 */
public final class ListUpdateRunnable implements Runnable {
    public final int action;
    public final List list;

    public ListUpdateRunnable(List list, int action) {
        this.action = action;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(this.list, "$list");
                NearHubScreen.companion.getClass();
                NearHubScreen.stories = this.list;
                break;
            default:
                Intrinsics.checkNotNullParameter(this.list, "$list");
                NearHubScreen.companion.getClass();
                NearHubScreen.groups = this.list;
                break;
        }
    }
}
