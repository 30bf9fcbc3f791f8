/*
 * Wraps a WindowInsetsCompat as a base type whose accessors return neutral defaults: no insets, no
 * cutout, not consumed, not round. The setters and applyToView accept their arguments and do
 * nothing. Gesture, tappable and waterfall insets all fall back to getSystemWindowInsets. equals
 * and hashCode are built only from the overridable getters, so they follow whatever a subclass
 * returns.
 */
package app.insets;

import android.view.View;
import android.view.DisplayCutout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;

public class InsetsCompat {
    // Fully consumed insets, returned as the default result of inset()
    // WindowInsetsCompat.Builder itself picks the API 30, API 29 or base builder.
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat.Builder().build()
            .consumeDisplayCutout()
            .consumeSystemWindowInsets()
            .consumeStableInsets();

    /**
     * The wrapped insets are returned unchanged by getInsets, getSystemInsets and getStableInsets,
     * but equals and hashCode never read this field.
     */
    public final WindowInsetsCompat insets;

    public InsetsCompat(WindowInsetsCompat insets) {
        this.insets = insets;
    }

    public WindowInsetsCompat getInsets() {
        return this.insets;
    }

    public WindowInsetsCompat getSystemInsets() {
        return this.insets;
    }

    public WindowInsetsCompat getStableInsets() {
        return this.insets;
    }

    /**
     * Returns Insets.NONE for every type mask, including an empty mask of 0.
     */
    public Insets getInsetsForType(int typeMask) {
        return Insets.NONE;
    }

    /**
     * The four amounts are ignored and the shared CONSUMED instance is returned.
     */
    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        return CONSUMED;
    }

    /**
     * This setter and the two after it store nothing, so later getters still return the defaults.
     */
    public void setInsetsArray(Insets[] insetsArray) {
    }

    public void setInsets(WindowInsetsCompat insets) {
    }

    public void setSystemWindowInsets(Insets insets) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InsetsCompat)) {
            return false;
        }
        InsetsCompat that = (InsetsCompat) o;
        // Only these five getter values decide equality. With the base getters they are all
        // constants, so any two base instances are equal whatever insets they wrap.
        if (this.isConsumed() != that.isConsumed() || this.isRound() != that.isRound()
                || !Objects.equals(this.getSystemWindowInsets(), that.getSystemWindowInsets())
                || !Objects.equals(this.getMandatorySystemGestureInsets(), that.getMandatorySystemGestureInsets())
                || !Objects.equals(this.getDisplayCutout(), that.getDisplayCutout())) {
            return false;
        }
        return true;
    }

    public DisplayCutout getDisplayCutout() {
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, so equal objects get equal hashes.
        return Objects.hash(this.isRound(), this.isConsumed(), this.getSystemWindowInsets(), this.getMandatorySystemGestureInsets(),
                this.getDisplayCutout());
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public void applyToView(View view) {
    }

    /**
     * Gesture (mandatory ones too), tappable and waterfall insets fall back to the system window
     * insets unless overridden.
     */
    public Insets getSystemGestureInsets() {
        return this.getSystemWindowInsets();
    }

    public Insets getMandatorySystemGestureInsets() {
        return this.getSystemWindowInsets();
    }

    public Insets getTappableElementInsets() {
        return this.getSystemWindowInsets();
    }

    /**
     * Every fallback getter ends here, so overriding this one method changes the gesture, tappable
     * and waterfall results too.
     */
    public Insets getSystemWindowInsets() {
        return Insets.NONE;
    }

    public Insets getWaterfallInsets() {
        return this.getSystemWindowInsets();
    }
}
