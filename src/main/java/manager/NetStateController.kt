package manager

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.support.EventDispatcher
import app.support.NamedValue.Companion.withValue
import com.blankj.utilcode.util.NetworkUtils

/** Network banner state: shown while offline, and briefly once the connection returns. */
data class NetState(val visible: Boolean = false, val connected: Boolean = true)

object NetStateController {
    val state: MutableState<NetState> = mutableStateOf(NetState())
    private val handler = Handler(Looper.getMainLooper())

    private val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
        override fun onDisconnected() {
            handler.removeCallbacksAndMessages(null)
            state.value = NetState(visible = true, connected = false)
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            // what waits for the network (Splash's load, the empty walls) loads again
            EventDispatcher.post("EVENT_RECONNECT_SPLASH".withValue(true))
            if (!state.value.visible) return
            state.value = NetState(visible = true, connected = true)
            handler.postDelayed({ state.value = NetState(visible = false, connected = true) }, 2000)
        }
    }

    init {
        NetworkUtils.registerNetworkStatusChangedListener(listener)
    }
}
