package overlay

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * Float View实用程序类
 *
 * 您可以使用with方法返回GuideBuilder构建器来操作Float View的属性。详见 [GuideBuilder].
 */
abstract class Guide {
    companion object{
        fun show(tag: String? = null, immediate: Boolean = false) =
            ma.d_2.a.c(tag,  immediate)

        /**
         * 构建GuideBuilder，获取构建器实例
         *
         * @param activity Application或Activity
         */
        fun with(activity: Context): GuideBuilder {
            // An Activity is used directly; otherwise sa.f_2.a.i() is preferred, falling back to
            // the passed context when it returns null.
            return if(activity is Activity)
                GuideBuilder(activity)
            else GuideBuilder(sa.f_2.a.i() ?: activity)
        }
    }
    /**
     * GuideBuilder
     *
     * 提供 Float view 属性配置
     *
     */
    class GuideBuilder(private val activity: Context) : pa.g_2 {
        private val config = na.a_2()

        private fun showNow() {
            ma.d_2.a.b(activity, config)
        }

        private fun requestPermission() {
            // Permission requests need an Activity; with any other context this reports an error
            // to the listener but does not throw.
            if(activity is Activity)
                qa.c_2.f(activity, this)
            else showError("Context exception. Request Permission need to pass in a activity context.")
        }

        /**
         * Result of the permission request: show on grant, otherwise report the error without
         * throwing.
         */
        override fun a(success: Boolean) {
            if(success) showNow()
            else showError("No permission exception. You need to turn on overlay permissions.")
        }

        private fun showError(error: String) {
            config.b()
            config.h()?.a()?.e()?.invoke(false, error, null)
            sa.g_2.a.e(error)

            // Only these three messages throw, and only after the listener callback and the log
            // have run; every other error is just reported.
            when(error) {
                "No layout exception. You need to set up the layout file.", "Uninitialized exception. You need to initialize in the application.", "Context exception. Activity float need to pass in a activity context." ->
                    throw Exception(error)
            }
        }

        /**
         * 设置点击其他区域是否关闭floaty
         */
        fun setCancelable(cancel: Boolean) = apply {
            config.L(cancel)
        }

        /**
         * 配置 floaty 步进。
         */
        fun configure(builder: pa.a_2.a_3.() -> Unit) = apply {
            // Each call applies the builder to a new pa.a_2 before handing it to config.
            val step = pa.a_2().apply { b(builder) }
            config.I(step)
        }

        /**
         * 添加步骤状态监听器。
         */
        fun setListener(listener: pa.c_2?) = apply {
            config.H(listener)
        }

        /**
         * 设置 Floaty 和 container 边距值。
         *
         * @param left 左边距
         * @param top top margin
         * @param right 右边距
         * @param bottom 底边距
         */
        fun setMargins(
            left: Int = 0,
            top: Int = -sa.b_2.a.g(activity),
            right: Int = sa.b_2.a.f(activity),
            bottom: Int = sa.b_2.a.d(activity)
        ) = apply {

            config.Q(left)
            config.Z(top)
            config.V(right)
            config.E(bottom)
        }

        /**
         * 启用 Floaty 动画
         *
         * @param enable 是否启用
         */
        fun setAnimationEnabled(enable: Boolean) = apply {
            config.G(enable)
        }

        /**
         * 设置进入和退出动画样式
         *
         * @param enterAnimation 输入动画布局 id
         * @param enterStyle Floaty 进入动画样式
         * @param exitStyle Floaty 退出动画样式
         */
        fun setAnimationStyle(enterAnimation: Int, enterStyle: Int, exitStyle: Int) = apply {

            config.K(enterAnimation)
            // Stored as one pair, enter style first and exit style second.
            config.T(Pair(enterStyle, exitStyle))
        }

        /**
         * 设置触摸其他区域时 overlay 是否关闭 Floaty。
         */
        fun setOutsideTouchable(touchable: Boolean) = apply {
            config.N(touchable)
        }

        /**
         * 设置 Floaty 显示侦听器
         */
        fun setOnShowListener(action: ((View) -> Unit)?) = apply {
            config.U(action)
        }

        /**
         * 设置 Floaty 布局视图
         * @param layoutView Floaty 布局的 layoutView
         * @param mode  Floaty 布局参数的预配置位置
         */
        fun setLayout(layoutView: View, mode: pa.f_2? = null) = apply {
            config.P(layoutView)
            config.O(mode)
        }

        /**
         * 设置 Floaty 的偏移量
         * @param x Floaty 的 x 偏移
         * @param y Floaty 的 y 偏移
         */
        fun setOffset(x: Int, y: Int) = apply {
            config.R(Pair(x, y))
        }

        /**
         * 设置 Floaty flags
         */
        fun setFlags(focusable: Boolean, touchModal: Boolean) = apply {
            config.a0(focusable)
            config.M(touchModal)
        }

        /**
         * 设置 Floaty 的 overlay 方法
         */
        fun setShowPattern(showPattern: oa.a_2) = apply {
            config.X(showPattern)
        }

        /**
         * 设置 Floaty 悬浮窗模式
         */
        fun setSidePattern(sidePattern: oa.b_2) = apply {
            config.Y(sidePattern)
        }

        /**
         * 设置 Floaty 标签
         */
        fun setTag(tag: String?) = apply {
            config.J(tag)
        }

        /**
         * 显示 Floaty
         *
         * 首先检查布局视图，未设置时报错。
         * 如果类型是 CURRENT_ACTIVITY，将立即显示浮动。
         * 否则检查权限：权限足够时显示浮动窗口，否则请求权限。
         */
        fun show() {
            // A layout is required: with neither p() nor q() set, this reports the layout error
            // and then throws.
            if(config.p() == null && config.q() == null)
                showError("No layout exception. You need to set up the layout file.")
            else if(config.x() == oa.a_2.CURRENT_ACTIVITY)
                showNow()
            else if(qa.c_2.a(activity))
                showNow()
            else requestPermission()
        }
    }
}
