/*
 * Records a JSON payload queued for one endpoint together with a retry count. The count is the
 * only mutable field and is also part of equals and hashCode.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class PendingRadio {
    public final String endpointId;
    public final JSONObject json;
    /**
     * Changing tries changes equals and hashCode, so an instance must not be changed while it sits
     * in a hash set or serves as a map key.
     */
    public int tries;

    public PendingRadio(String endpointId, JSONObject json, int tries) {
        Intrinsics.checkNotNullParameter(endpointId, "endpointId");
        Intrinsics.checkNotNullParameter(json, "json");
        this.endpointId = endpointId;
        this.json = json;
        this.tries = tries;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingRadio)) {
            return false;
        }
        PendingRadio pendingRadio = (PendingRadio) obj;
        String str = pendingRadio.endpointId;
        String str2 = this.endpointId;
        if (!Intrinsics.areEqual(str2, str)) {
            return false;
        }
        // org.json's JSONObject does not override equals, so two entries match only when they
        // share the same JSONObject instance, not just equal content.
        if (Intrinsics.areEqual(this.json, pendingRadio.json)) {
            return this.tries == pendingRadio.tries;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.endpointId;
        // Hash chain in field order: endpointId, then json, then tries, each earlier step
        // multiplied by 31.
        return Integer.hashCode(this.tries) + ((this.json.hashCode() + (str.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "PendingRadio(endpointId=" + this.endpointId + ", json=" + this.json + ", tries=" + this.tries + ")";
    }
}
