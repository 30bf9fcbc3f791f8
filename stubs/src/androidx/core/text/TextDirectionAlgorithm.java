// Stand-in for androidx.core.text.TextDirectionHeuristicsCompat.TextDirectionAlgorithm (private in androidx.core):
// checkRtl(text, start, count) as NearMessaging implements it.
package androidx.core.text;

public interface TextDirectionAlgorithm {
    /**
     * androidx.core's checkRtl also takes a count; this one takes a single index.
     */
    int checkRtl(CharSequence sequence, int index);
}
