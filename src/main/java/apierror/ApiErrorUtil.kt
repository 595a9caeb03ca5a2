/*
 * Turns a failure into a toast. An ApiException shows its own msg, or the default text when msg is
 * null or empty. Any other Throwable is logged and then shows the default text.
 */
package apierror

import app.support.AppLogger
import app.support.ToastHelper
import com.lanrezo.R

/** Shows API and other request failures to the user. */
object ApiErrorUtil {
    fun showApiError(e: ApiException) {
        if (e.msg.isNullOrEmpty()) showDefaultError() else ToastHelper.showToast(e.msg)
    }

    fun showGenericError(e: Throwable) {
        AppLogger.error("request error: $e", e)
        showDefaultError()
    }

    fun showError(e: Throwable, showToast: Boolean = true) {
        // With showToast false the error is dropped without being logged.
        if (!showToast) return
        if (e is ApiException) showApiError(e) else showGenericError(e)
    }

    fun showDefaultError() = ToastHelper.showToast(R.string.an_error_occurred)
}
