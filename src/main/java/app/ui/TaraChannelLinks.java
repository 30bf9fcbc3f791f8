/*
 * Immutable set of four channel links, any of which may be null, with value equality and a text
 * form. The no-argument constructor goes through the default-arguments constructor with mask 15,
 * which leaves every link null.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class TaraChannelLinks {

    public final String whatsapp;

    public final String dikalo;

    public final String web;

    public final String sms;

    public TaraChannelLinks() {
        // Mask 15 sets bits 1, 2, 4 and 8, so all four links become null whatever is passed.
        this(null, null, null, null, 15, null);
    }

    public TaraChannelLinks(String whatsapp, String dikalo, String web, String sms) {
        this.whatsapp = whatsapp;
        this.dikalo = dikalo;
        this.web = web;
        this.sms = sms;
    }

    // Default-arguments constructor: each mask bit resets one link to null
    public TaraChannelLinks(String whatsapp, String dikalo, String web, String sms, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
        // For example, mask 5 (1+4) nulls whatsapp and web but keeps dikalo and sms as passed.
        this((mask & 1) != 0 ? null : whatsapp,
                (mask & 2) != 0 ? null : dikalo,
                (mask & 4) != 0 ? null : web,
                (mask & 8) != 0 ? null : sms);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if(other instanceof TaraChannelLinks == false) return false;
        String otherWhatsapp = ((TaraChannelLinks) other).whatsapp;
        // Each link is compared with null-aware equals, so two all-null instances are equal.
        return !Intrinsics.areEqual(whatsapp, otherWhatsapp) ? false : !Intrinsics.areEqual(dikalo, ((TaraChannelLinks) other).dikalo) ? false : !Intrinsics.areEqual(web, ((TaraChannelLinks) other).web) ? false : !Intrinsics.areEqual(sms, ((TaraChannelLinks) other).sms) ? false : true;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, so an instance with all four links null hashes to 0.
        return (((whatsapp == null ? 0 : whatsapp.hashCode()) * 31 + (dikalo == null ? 0 : dikalo.hashCode())) * 31 + (web == null ? 0 : web.hashCode())) * 31 + (sms != null ? sms.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TaraChannelLinks(whatsapp=");
        sb.append(whatsapp).append(", dikalo=").append(dikalo);
        sb.append(", web=").append(web).append(", sms=");
        sb.append(sms).append(")");
        return sb.toString();
    }
}
