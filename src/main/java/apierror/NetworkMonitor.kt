/*
 * Reports connectivity by delegating to utilcode's NetworkUtils.isConnected.
 */
package apierror

import com.blankj.utilcode.util.NetworkUtils

object NetworkMonitor {
    fun isConnected(): Boolean = NetworkUtils.isConnected()
}
