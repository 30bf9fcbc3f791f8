/*
 * Routes animator updates by kind: kind 0 drives the radar sweep angle, and any other kind fades a
 * view through its alpha.
 */
package app.ui

import android.animation.ValueAnimator

class ViewAnimationListener(
    private val kind: Int,
    private val target: Any
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                // The sweep angle is stored on RadarView itself, then the target is invalidated so
                // it redraws; the animator must produce Float values.
                RadarView.sweepAngle = animation.animatedValue as Float
                (target as RadarView).invalidate()
            }
            else -> (target as android.view.View).alpha = animation.animatedValue as Float
        }
    }

}
