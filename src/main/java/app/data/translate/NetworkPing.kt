/*
 * Checks reachability by pinging google.com, or the host named by the "lanrezo.pingHost" system
 * property, and can show a toast on failure. checkConnection delegates to pingGoogle, which turns
 * the reply into true or false and logs it.
 */
package app.data.translate

import app.support.AppLogger
import app.support.ToastHelper
import com.lanrezo.R
import w9.PingRequest
import w9.PingService

abstract class NetworkPing {

    companion object {
        /**
         * 检查Google可连接性
         *
         * @param showError 是否显示错误提示
         * @return Boolean 是否连接成功
         */
        suspend fun checkConnection(showError: Boolean): Boolean {
            // The toast shows only when the ping fails and showError is true; the result is
            // returned either way.
            val isConnected = pingGoogle()
            if (!isConnected && showError) {
                ToastHelper.showToast(R.string.google_can_not_connect)
            }
            return isConnected
        }

        private suspend fun pingGoogle(): Boolean {
            AppLogger.debug("PingUtil::Start pingGoogle.")
            val pingRequest = PingRequest()
            val host = System.getProperty("lanrezo.pingHost", "google.com")
            return try {
                val reply = PingService.PingExecutor.execute(
                    pingRequest,
                    host
                )

                // Only PingSuccess counts as connected; both outcomes log the resolved address.
                when (val result = reply.result) {
                    is PingService.PingResult.PingSuccess -> {
                        AppLogger.debug("PingUtil::${host}(${reply.address.hostAddress}) ${result.bytes} bytes - ${result.time} ms")
                        true
                    }

                    is PingService.PingResult.PingFailure -> {
                        AppLogger.debug("PingUtil::${host}(${reply.address.hostAddress}) Failed: ${result.reason}")
                        false
                    }
                }
            } catch (e: PingService.Errors.PingException) {
                // Only PingException becomes false; other exceptions reach the caller.
                AppLogger.debug("PingUtil::Unknown host $host")
                false
            }
        }
    }

}
