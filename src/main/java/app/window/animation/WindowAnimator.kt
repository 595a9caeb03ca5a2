package app.window.animation

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import config.AnimationConfig

/**
 * Manages animation creation for window transitions.
 *
 *
 * Delegates animation logic to the animator factory of the configuration,
 * allowing for customized show/hide window animations.
 */
class WindowAnimator
/**
 * Constructs a WindowAnimator with the necessary dependencies.
 *
 * @param view the view to animate
 * @param params the layout parameters of the view
 * @param windowManager the window manager managing the view
 * @param config configuration of animation factory and side
 */(
    private val view: View, private val params: WindowManager.LayoutParams, private val windowManager: WindowManager,
    private val config: AnimationConfig
) {
    /**
     * Creates an animator for showing the window.
     *
     * @return a valid Animator instance for showing the window, or null if no factory is set
     */
    fun createShowAnimator(): Animator? {
        // Returns null when the configuration has no factory. The side pattern is read on each
        // call, so a changed config applies to the next animator.
        val factory = config.animatorFactory
        return factory?.createShowAnimator(view, params, windowManager, config.sidePattern)
    }

    /**
     * Creates an animator for hiding the window.
     *
     * @return a valid Animator instance for hiding the window, or null if no factory is set
     */
    fun createHideAnimator(): Animator? {
        val factory = config.animatorFactory
        // Same contract as the show animator: null without a factory.
        return factory?.createHideAnimator(view, params, windowManager, config.sidePattern)
    }
}
