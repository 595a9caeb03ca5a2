// Stand-in for the floating-window library's animator interface: builds the show / hide animators of a floating window.
package interfaces

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import oa.b_2

interface StoryPlaybackController {
    fun createShowAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: b_2): Animator?
    fun createHideAnimator(view: View, params: WindowManager.LayoutParams, windowManager: WindowManager, sidePattern: b_2): Animator?
}
