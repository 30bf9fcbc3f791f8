// Stands in for an unidentified fragment-internal list entry (R8 name h0_2) of StateHolder kind 4; its a.p() reports pending work.
package androidx.fragment.app;

public final class h0_2 {
    public final Pending a;

    public h0_2(Pending a) {
        this.a = a;
    }

    public interface Pending {
        boolean p();
    }
}
