/*
 * Dismisses a view as an accessibility action through the SwipeDismissBehavior held in target. If
 * the behavior allows it, the view is moved one full width sideways, set to zero alpha and handed
 * to the behavior's dismiss listener. The second constructor only configures a behavior's alpha
 * swipe distances and start-to-end direction, and it does not set target.
 */
package app.nearby.messaging;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SwipeDismissCallback implements AccessibilityViewCommand {
    public Object target;

    public SwipeDismissCallback(Object target) {
        this.target = target;
    }

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        // Both values already lie between 0 and 1, so the clamps pass 0.1 and 0.6 through
        // unchanged.
        swipeDismissBehavior.setStartAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.1f), 1.0f));
        swipeDismissBehavior.setEndAlphaSwipeDistance(Math.min(Math.max(0.0f, 0.6f), 1.0f));
        swipeDismissBehavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (swipeDismissBehavior.canSwipeDismissView(view)) {
            // Example: a left-to-right view 300 px wide with START_TO_END gives dismissToLeft
            // false, so the view moves right by 300. The same view with right-to-left layout moves
            // left by 300.
            boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int direction = swipeDirectionOf(swipeDismissBehavior);
            // slide out to the left when swiping towards the start edge
            boolean dismissToLeft = (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) || (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl);
            int width = view.getWidth();
            view.offsetLeftAndRight(dismissToLeft ? -width : width);
            view.setAlpha(0.0f);
            // The owner is told, so it really dismisses the view.
            SwipeDismissBehavior.OnDismissListener listener = swipeDismissBehavior.getListener();
            if (listener != null) {
                listener.onDismiss(view);
            }
            // true reports the action as handled. false means the behavior refused the view, which
            // is then left untouched.
            return true;
        }
        return false;
    }

    // SwipeDismissBehavior.swipeDirection is package-private in Material and has no getter.
    private static int swipeDirectionOf(SwipeDismissBehavior behavior) {
        try {
            java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField("swipeDirection");
            field.setAccessible(true);
            return field.getInt(behavior);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, START_TO_END is assumed, so the slide side then depends
            // only on layout direction.
            return SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
        }
    }
}
