// Stand-in for androidx.core.text.TextDirectionHeuristicsCompat.TextDirectionAlgorithm (private in androidx.core):
// checkRtl(text, start, count) as NearMessaging implements it.
package e0;

public interface f_2 {
    int c(CharSequence sequence, int index);
}
