// Stand-in for the floating-window library (obfuscated ka.a_2), which is not served: only the members the app calls.
// c(context) = with, b(tag) = dismiss; a_3 is the builder, u() = show. The window is added to the activity's
// WindowManager; it can be dragged within the border, and with RESULT_HALF_RECOVER a drag past half its height
// dismisses it, else it springs back.
package ka

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import config.AnimationConfig
import interfaces.StoryPlaybackController
import oa.b_2

object a_2 {
    private val windows = HashMap<String?, a_3>()

    fun c(activity: Context): a_3 = a_3(activity)

    fun b(tag: String?) { windows.remove(tag)?.hide() }

    class Callbacks {
        internal var created: ((Boolean, String?, View?) -> Unit)? = null
        internal var shown: ((View) -> Unit)? = null
        internal var hidden: ((View) -> Unit)? = null
        internal var dismissed: (() -> Unit)? = null
        internal var touched: ((View, MotionEvent) -> Unit)? = null
        internal var dragging: ((View, MotionEvent) -> Unit)? = null
        internal var dragEnded: ((View) -> Unit)? = null
        fun a(f: (Boolean, String?, View?) -> Unit) { created = f }
        fun m(f: (View) -> Unit) { shown = f }
        fun l(f: (View) -> Unit) { hidden = f }
        fun b(f: () -> Unit) { dismissed = f }
        fun n(f: (View, MotionEvent) -> Unit) { touched = f }
        fun c(f: (View, MotionEvent) -> Unit) { dragging = f }
        fun d(f: (View) -> Unit) { dragEnded = f }
    }

    class a_3(private val context: Context) {
        private var view: View? = null
        private var invokeView: ((View) -> Unit)? = null
        private var tag: String? = null
        private var dragEnable = true
        private var hasEditText = false
        private var gravity = Gravity.TOP or Gravity.START
        private var offset = 0 to 0
        private var location: Pair<Int, Int>? = null
        private var matchWidth = false
        private var matchHeight = false
        private var immersion = false
        private var border = floatArrayOf(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)
        private val config = AnimationConfig()
        private val callbacks = Callbacks()
        private var params: WindowManager.LayoutParams? = null

        fun o(layout: View) = apply { view = layout }
        fun m(f: (View) -> Unit) = apply { invokeView = f }
        /**
         * The show pattern is ignored in this stub, and the window always goes on the passed
         * activity's WindowManager; the library keeps the chosen pattern to decide where the
         * window shows.
         */
        fun r(pattern: oa.a_2) = apply { }
        fun t(tag: String?) = apply { this.tag = tag }
        fun j(enable: Boolean) = apply { dragEnable = enable }
        fun d(editText: Boolean) = apply { hasEditText = editText }
        fun k(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply { this.gravity = gravity; offset = offsetX to offsetY }
        fun q(widthMatch: Boolean, heightMatch: Boolean) = apply { matchWidth = widthMatch; matchHeight = heightMatch }
        fun g(animator: StoryPlaybackController?) = apply { config.animatorFactory = animator }
        fun p(x: Int, y: Int) = apply { location = x to y }
        fun s(pattern: b_2) = apply { config.sidePattern = pattern }
        fun l(immersionStatusBar: Boolean) = apply { immersion = immersionStatusBar }
        fun i(left: Float = border[0], top: Float = border[1], right: Float = border[2], bottom: Float = border[3]) =
            apply { border = floatArrayOf(left, top, right, bottom) }
        fun e(builder: Callbacks.() -> Unit) = apply { callbacks.builder() }

        private val wm get() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        fun u() {
            val v = view ?: return callbacks.created?.invoke(false, "No layout exception. You need to set up the layout file.", null) ?: Unit
            if (context !is Activity) return callbacks.created?.invoke(false, "Context exception. Activity float need to pass in a activity context.", null) ?: Unit
            if (windows.containsKey(tag)) return
            val lp = WindowManager.LayoutParams().apply {
                type = WindowManager.LayoutParams.TYPE_APPLICATION
                format = PixelFormat.RGBA_8888
                flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    (if (hasEditText) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) or
                    (if (immersion) WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS else 0)
                this.gravity = this@a_3.gravity
                width = if (matchWidth) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
                height = if (matchHeight) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
                x = location?.first ?: offset.first
                y = location?.second ?: offset.second
            }
            params = lp
            wm.addView(v, lp)
            windows[tag] = this
            invokeView?.invoke(v)
            if (dragEnable) drag(v, lp)
            callbacks.created?.invoke(true, null, v)
            callbacks.shown?.invoke(v)
            config.animatorFactory?.createShowAnimator(v, lp, wm, config.sidePattern)?.start()
        }

        internal fun hide() {
            val v = view ?: return
            val lp = params ?: return
            fun remove() { runCatching { wm.removeView(v) }; callbacks.hidden?.invoke(v); callbacks.dismissed?.invoke() }
            val anim = config.animatorFactory?.createHideAnimator(v, lp, wm, config.sidePattern)
            if (anim == null) remove() else {
                anim.addListener(object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator) = remove()
                })
                anim.start()
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        private fun drag(v: View, lp: WindowManager.LayoutParams) {
            var lastX = 0f; var lastY = 0f; var startY = 0
            v.setOnTouchListener { _, ev ->
                callbacks.touched?.invoke(v, ev)
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> { lastX = ev.rawX; lastY = ev.rawY; startY = lp.y }
                    MotionEvent.ACTION_MOVE -> {
                        lp.x = (lp.x + ev.rawX - lastX).coerceIn(border[0], border[2]).toInt()
                        lp.y = (lp.y + ev.rawY - lastY).coerceIn(border[1], border[3]).toInt()
                        lastX = ev.rawX; lastY = ev.rawY
                        runCatching { wm.updateViewLayout(v, lp) }
                        callbacks.dragging?.invoke(v, ev)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        callbacks.dragEnded?.invoke(v)
                        // Only RESULT_HALF_RECOVER acts on release in this stub, so under any
                        // other pattern the window stays where it was dropped; in the library,
                        // patterns such as RESULT_LEFT or RESULT_HORIZONTAL move the window to an
                        // edge when the drag ends.
                        if (config.sidePattern == b_2.RESULT_HALF_RECOVER) {
                            if (startY - lp.y > v.height / 2) b(tag) else ValueAnimator.ofInt(lp.y, startY).apply {
                                addUpdateListener { lp.y = it.animatedValue as Int; runCatching { wm.updateViewLayout(v, lp) } }
                            }.start()
                        }
                    }
                }
                false
            }
        }
    }
}
