/*
 * Handles a failed Play services task, choosing its behavior by kind. Kind 0 reports a radio error
 * and kind 1 reports an advertising failure after clearing the owner's advertising, discovering
 * and restarting flags. Any other kind is a scan failure, where an already-running scan counts as
 * a restart rather than an error. Every branch reports through owner.listener.showStatus.
 */
package app.ui;

import kotlin.text.StringsKt;

public final class FailureCallback implements com.google.android.gms.tasks.OnFailureListener {
    /**
     * Only 0 and 1 have their own branches; every other value, including negatives, takes the scan
     * branch.
     */
    public final int kind;
    public final NearbyManager owner;

    public FailureCallback(NearbyManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (kind) {
            case 0: {
                // Cases 0 and 1 pass the message to describeError unchanged, even when it is null.
                String text = "Radio : ".concat(NearbyManager.describeError(exc.getMessage()));
                owner.listener.showStatus(text);
                break;
            }
            case 1: {
                owner.advertising = false;
                owner.discovering = false;
                owner.restarting = false;
                String text = "Pub impossible : ".concat(NearbyManager.describeError(exc.getMessage()));
                owner.listener.showStatus(text);
                break;
            }
            default: {
                String message = exc.getMessage();
                if (message == null) {
                    // A null message becomes empty so the contains checks below can run, and
                    // describeError then receives an empty string.
                    message = "";
                }
                boolean alreadyDiscovering = StringsKt.contains(message, "STATUS_ALREADY_DISCOVERING", false);
                NearbyListener nearbyListener = owner.listener;
                // A message containing either marker text sets restarting to true and shows a
                // fixed status, without passing through describeError.
                if (alreadyDiscovering || StringsKt.contains(message, "8002", false)) {
                    owner.restarting = true;
                    nearbyListener.showStatus("Scan déjà actif");
                    break;
                }
                // Any other scan failure clears restarting before the error is reported.
                owner.restarting = false;
                String text = "Scan impossible : ".concat(NearbyManager.describeError(message));
                nearbyListener.showStatus(text);
            }
        }
    }
}
