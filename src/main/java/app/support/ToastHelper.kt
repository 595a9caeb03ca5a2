package app.support

import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ToastHelper {
    /**
     * The buffer of one lets tryEmit succeed without suspending.
     */
    private val events = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    val toasts: SharedFlow<Any> = events.asSharedFlow()

    /**
     * Int values are treated as string resource ids. Strings are shown as they are, and any other
     * value is shown via toString(). Each value also goes to toasts, which the app's toast collects.
     */
    fun showToast(resId: Any) {
        events.tryEmit(resId)
        when (resId) {
            is Int -> ToastUtils.showShort(resId)
            is String -> ToastUtils.showShort(resId)
            else -> ToastUtils.showShort(resId.toString())
        }
    }
}
