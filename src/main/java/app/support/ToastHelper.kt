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
    val scope: SharedFlow<Any> = events.asSharedFlow()

    /**
     * Int values are treated as string resource ids. Strings are shown as they are, and any other
     * value is shown via toString().
     */
    fun showToast(resId: Any) {
        when (resId) {
            is Int -> ToastUtils.r(resId)
            is String -> ToastUtils.s(resId)
            else -> ToastUtils.s(resId.toString())
        }
    }
}
