package host

import android.content.Intent
import android.net.ConnectivityManager
import org.robolectric.RuntimeEnvironment

/**
 * What the app's network listeners hear when the connectivity changes: NetworkMonitor and
 * NetStateController read blankj's NetworkUtils, whose listeners run on the system's
 * CONNECTIVITY_ACTION broadcast (about 1 s later they compare the active network's type).
 * AppHost.network(on) calls this after it sets the active network.
 */
fun announceConnectivity() = RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
