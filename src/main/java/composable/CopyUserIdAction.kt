/*
 * Logs the current user's ID, copies it to the clipboard and shows a toast. This runs on every
 * invocation, whether or not an ID is present.
 */
package composable

import app.support.AppLogger
import app.support.ToastHelper
import app.user.UserManager
import com.lanrezo.R
import com.blankj.utilcode.util.ClipboardUtils

object CopyUserIdAction : () -> Unit {
    override fun invoke() {
        AppLogger.info("Copy the value ${UserManager.state.value.userInfo?.userId}")
        ClipboardUtils.copyText(UserManager.state.value.userInfo?.userId)
        ToastHelper.showToast(R.string.copy_successfully)
    }
}
