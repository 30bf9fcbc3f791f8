package app.nearby.messaging;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import h0.DismissListener;
import i2.DismissCommand;

public final class SwipeDismissCallback implements DismissListener, DismissCommand {
    public Object target;

    public SwipeDismissCallback(Object obj) {
        this.target = obj;
    }

    public SwipeDismissCallback(SwipeDismissBehavior swipeDismissBehavior) {
        swipeDismissBehavior.alphaStartSwipeDistance = Math.min(Math.max(0.0f, 0.1f), 1.0f);
        swipeDismissBehavior.alphaEndSwipeDistance = Math.min(Math.max(0.0f, 0.6f), 1.0f);
        swipeDismissBehavior.swipeDirection = 0;
    }

    @Override
    public final boolean tryDismiss(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (swipeDismissBehavior.canSwipeDismissView(view)) {
            boolean isRtl = view.getLayoutDirection() == 1;
            int direction = swipeDismissBehavior.swipeDirection;
            // slide out to the left when swiping towards the start edge
            boolean dismissToLeft = (direction == 0 && isRtl) || (direction == 1 && !isRtl);
            int width = view.getWidth();
            view.offsetLeftAndRight(dismissToLeft ? -width : width);
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }
}
