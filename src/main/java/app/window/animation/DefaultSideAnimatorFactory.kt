/*
 * Builds integer ValueAnimators that slide a view added through WindowManager between its current
 * layout coordinate and a point just past one screen edge. computeTargetPosition picks the axis
 * and the off-screen coordinate from the side pattern, or from the nearest edge for patterns it
 * does not list. createAnimator runs show animators from off-screen back to the current coordinate
 * and hide animators the other way. Every frame writes into the same params object and pushes it
 * with updateViewLayout, and a failed update cancels the animator.
 */
package app.window.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import common.AnimationPosition
import oa.b_2 as SessionManager
import interfaces.StoryPlaybackController
import utils.SystemBarOffsets

/**
 * Provides StoryPlaybackController's show and hide animators; every helper below is private, so
 * subclasses can only override those two entry points.
 */
open class DefaultSideAnimatorFactory : StoryPlaybackController {
    /**
     * Updates view position during animation.
     */
    private fun updateLayoutPosition(
        position: AnimationPosition,
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        view: View,
        animator: ValueAnimator,
        valueAnimator: ValueAnimator
    ) {
        // A failed cast or layout update, such as on a view no longer attached to the window
        // manager, cancels the whole animation so later frames do not retry.
        try {
            // The animator comes from ValueAnimator.ofInt, so the animated value is always an Int.
            val value = valueAnimator.getAnimatedValue() as Int
            if (position.isHorizontal) {
                params.x = value
            } else {
                params.y = value
            }
            windowManager.updateViewLayout(view, params)
        } catch (e: Exception) {
            animator.cancel()
        }
    }

    /**
     * Returns zero unless the view's on-screen top equals params.y; only then is the navigation
     * bar offset added, pushing bottom targets further down.
     */
    private fun getScreenOffset(view: View, params: WindowManager.LayoutParams): Int {
        var offset = 0
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        if (location[1] == params.y) {
            offset = SystemBarOffsets.getNavBarOffset(view)
        }
        return offset
    }

    private fun computeTargetPosition(
        view: View, params: WindowManager.LayoutParams,
        windowManager: WindowManager, sidePattern: SessionManager
    ): AnimationPosition {
        // The Rect holds the full display size, so right is its width and bottom its height
        // despite the variable name.
        val screenWidth = Rect()
        windowManager.getDefaultDisplay().getRectSize(screenWidth)

        // Example: display width 1080, view.right 200 and params.x 100 give distanceToRight 780.
        val distanceToRight = screenWidth.right - (view.right + params.x)
        val distanceToBottom = screenWidth.bottom - (view.bottom + params.y)

        // These nearest-edge distances are used only by the fallback branch; for the example above
        // the horizontal one is min(100, 780) = 100.
        val distanceToHorizontal = Math.min(params.x, distanceToRight)
        val distanceToVertical = Math.min(params.y, distanceToBottom)

        val start: Int
        val target: Int
        val isHorizontal: Boolean

        when (sidePattern) {
            SessionManager.LEFT, SessionManager.RESULT_LEFT -> {
                isHorizontal = true
                start = params.x
                // Minus view.right places the view's right edge at the screen's left edge.
                target = -view.right
            }

            SessionManager.RIGHT, SessionManager.RESULT_RIGHT -> {
                isHorizontal = true
                start = params.x
                target = screenWidth.right
            }

            SessionManager.TOP, SessionManager.RESULT_TOP, SessionManager.RESULT_HALF_RECOVER -> {
                isHorizontal = false
                start = params.y
                target = -view.bottom
            }

            SessionManager.BOTTOM, SessionManager.RESULT_BOTTOM -> {
                isHorizontal = false
                start = params.y
                target = screenWidth.bottom + getScreenOffset(view, params)
            }

            SessionManager.DEFAULT, SessionManager.AUTO_HORIZONTAL, SessionManager.RESULT_HORIZONTAL -> {
                isHorizontal = true
                start = params.x
                // In the example, 100 < 780 picks -200 and exits left; when the two distances are
                // equal the view exits right.
                target = if (params.x < distanceToRight) -view.right else screenWidth.right
            }

            SessionManager.AUTO_VERTICAL, SessionManager.RESULT_VERTICAL -> {
                isHorizontal = false
                start = params.y
                target = if (params.y < distanceToBottom) -view.bottom else screenWidth.bottom + getScreenOffset(
                    view,
                    params
                )
            }

            else -> {
                // A tie between the horizontal and vertical distances picks the horizontal axis.
                if (distanceToHorizontal <= distanceToVertical) {
                    isHorizontal = true
                    start = params.x
                    target = if (params.x < distanceToRight) -view.right else screenWidth.right
                } else {
                    isHorizontal = false
                    start = params.y
                    target =
                        if (params.y < distanceToBottom) -view.bottom else screenWidth.bottom + getScreenOffset(
                            view,
                            params
                        )
                }
            }
        }

        // The constructor takes target first and start second.
        return AnimationPosition(target, start, isHorizontal)
    }

    override fun createShowAnimator(
        view: View,
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        sidePattern: SessionManager
    ): Animator {
        return createAnimator(view, params, windowManager, sidePattern, false)
    }

    override fun createHideAnimator(
        view: View,
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        sidePattern: SessionManager
    ): Animator {
        return createAnimator(view, params, windowManager, sidePattern, true)
    }

    private fun createAnimator(
        view: View,
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        sidePattern: SessionManager,
        isCancel: Boolean
    ): Animator {
        val position = computeTargetPosition(view, params, windowManager, sidePattern)

        // Hide runs from the current coordinate to the off-screen target; show reverses the pair
        // so the view slides in.
        val start = if (isCancel) position.start else position.target
        val target = if (isCancel) position.target else position.start

        val switchAnimator = ValueAnimator.ofInt(start, target)
        // The animator itself is passed to the listener so a failing frame can cancel it.
        switchAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            updateLayoutPosition(
                position,
                params,
                windowManager,
                view,
                switchAnimator,
                valueAnimator
            )
        }

        return switchAnimator
    }
}
