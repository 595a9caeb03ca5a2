/*
 * Keeps one socket.io connection for the logged-in user and routes its server events into app
 * state and the event bus. connect builds the socket, attaches the handlers, connects, and then
 * registers a network listener that reconnects when the network returns; disconnect undoes all of
 * these. A successful connect or reconnect starts a 60-second heartbeat and refreshes the
 * once-coin amount. Incoming payloads are parsed into SocketResponseEvent, filtered through
 * CommandHistory and dispatched by their command string. The socket, the timer and the failure
 * count are shared fields, touched from socket callbacks, the timer thread and outside callers.
 */
package app.user

import analytics.track.EventLogger
import analytics.track.OrderRepository
import app.api.ApiService
import app.support.AppLogger
import app.support.CommandHistory
import app.support.EventDispatcher
import app.support.NamedValue.Companion.named
import app.support.NamedValue.Companion.withValue
import app.support.ToastHelper
import app.support.toInt
import app.support.toJson2
import app.ui.lazylist.CoinRechargeViewModel2
import app.webbridge.RechargeHelper
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.lanrezo.R
import com.lanrezo.data.models.socket.SocketResponseEvent
import app.userinit.AppScope
import config.AppConfig
import java.net.URISyntaxException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket

object SocketManager {

    /**
     * Null until connectSocket builds it and again after disconnect; every use goes through ?. so
     * calls made in those states do nothing.
     */
    private var socket: Socket? = null
    private var heartbeatTimer: Timer? = null
    /**
     * Counts error events since the last successful connect; onConnectError shows a toast when the
     * count reaches 5.
     */
    private var failCount = 0

    // Reconnects the socket once the network comes back
    private val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        // Reconnects only when not already connected; after disconnect the socket is null, so this
        // does nothing.
        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            if (!isConnected()) {
                getSocket()?.connect()
            }
        }
        override fun onDisconnected() {
            AppLogger.debug("socket network status change lost connect")
        }
    }

    fun getSocket() = socket

    fun isConnected() = socket?.connected() ?: false

    fun connect() {
        connectSocket()
    }

    /**
     * Stops the heartbeat, closes and forgets the socket, and unregisters the network listener;
     * connect must be called again to rebuild all three.
     */
    fun disconnect() {
        heartbeatTimer?.cancel()
        heartbeatTimer = null
        socket?.disconnect()
        socket = null
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
    }

    /**
     * Sends on the messageEvent channel; when not connected the data is only logged, never queued
     * or retried.
     */
    fun emit(data: JSONObject) {
        if (!isConnected()) {
            AppLogger.debug("socket disconnected，emit data fail~~~")
            return
        }
        socket?.emit("messageEvent", data, object : Ack {
            override fun call(vararg args: Any?) {
                AppLogger.debug("socket emit back: $args")
            }
        })
    }

    /**
     * Posts the amount only when the API returns non-null; it is launched on AppScope by both the
     * connect and reconnect handlers.
     */
    private suspend fun fetchOnceCoinAndNotify() {
        val once = ApiService.apiService.coinPresentedGet()
        once?.let {
            EventDispatcher.post("EVENT_REFRESH_HOME_ONCE_COIN".withValue(it))
        }
    }

    /**
     * With close true (the default), a running timer is cancelled and replaced; with close false,
     * a running timer is kept and a new one is created only if none exists. The first tick fires
     * after 60000 ms, then every 60000 ms.
     */
    fun startHeartbeat(close: Boolean = true) {
        AppLogger.debug("socket Heartbeat Timer on, interval 60 s")
        if (heartbeatTimer != null && close) {
            heartbeatTimer?.cancel()
        }
        if (heartbeatTimer == null || close) {
            heartbeatTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        if (SocketManager.isConnected()) {
                            // java.util.Timer runs its tasks on a single background thread, so
                            // runBlocking holds that thread until activeing returns.
                            runBlocking {
                                ApiService.apiService.activeing()
                            }
                        } else {
                            // While the connection is down, each tick asks the existing socket to
                            // connect again.
                            SocketManager.getSocket()?.connect()
                        }
                    }
                }, 60000L, 60000L)
            }
        }
    }

    private fun connectSocket() {
        // When not logged in or in the review package, nothing is built and no network listener is
        // registered.
        if (UserManager.isLoggedIn() && !UserStateManager.isReviewPackage()) {
            try {
                // A JVM system property can override the URL; otherwise the built-in default is
                // used.
                val url = System.getProperty("lanrezo.socketUrl", "https://im.messenger.example")
                // Websocket transport only, the user token in the query string, a fresh manager on
                // every call, and up to 10 automatic reconnection tries 5000 ms apart.
                val options = IO.Options().apply {
                    transports = arrayOf("websocket")
                    query = "token=${UserManager.state.value.token}"
                    forceNew = true
                    reconnection = true
                    reconnectionAttempts = 10
                    reconnectionDelay = 5000
                    callFactory = ApiService.client
                    webSocketFactory = ApiService.client
                }
                // Also sets the library-wide default OkHttp factories, which apply to later
                // IO.socket calls that do not set their own.
                IO.setDefaultOkHttpCallFactory(ApiService.client)
                IO.setDefaultOkHttpWebSocketFactory(ApiService.client)
                socket = IO.socket(url, options)
                AppLogger.debug("socket connect address：$url")
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }

            // Handlers are attached before the socket?.connect() call and before the network
            // listener is registered.
            socket?.on("connect") { onConnectSuccess(it) }
            socket?.on("reconnect") { onReconnect(it) }
            socket?.on("connecting") { onConnecting(it) }
            socket?.on("reconnect_attempt") { onReconnectAttempt(it) }
            socket?.on("error") { onConnectError(it) }
            socket?.on("responseEvent") { onResponseEvent(it) }
            socket?.on("messageEvent") { onMessageEvent(it) }

            socket?.connect()
            NetworkUtils.registerNetworkStatusChangedListener(networkListener)
        } else {
            AppLogger.debug("Not logged in, not connected socket")
        }
    }

    private fun onConnectSuccess(args: Array<Any?>) {
        AppLogger.debug("socket connect success")
        // A successful connect clears the failure count so that the five-error toast can show
        // again.
        failCount = 0
        UserManager.reportMode(0)
        startHeartbeat()
        AppScope.scope.launch {
            fetchOnceCoinAndNotify()
        }
    }

    private fun onReconnect(args: Array<Any?>) {
        AppLogger.debug("socket connect attempt")
        UserManager.reportMode(0)
        startHeartbeat()
        AppScope.scope.launch {
            fetchOnceCoinAndNotify()
        }
    }

    private fun onConnecting(args: Array<Any?>) {
        AppLogger.debug("socket connecting ")
    }

    private fun onReconnectAttempt(args: Array<Any?>) {
        AppLogger.debug("socket reconnect Attempt $args")
    }

    private fun onConnectError(args: Array<Any?>) {
        AppLogger.debug("socket connect fail:${args[0]?.toJson2()}}")
        failCount++
        if (failCount == 5) {
            ToastHelper.showToast(R.string.socket_connect_error)
        }
    }

    private fun onResponseEvent(args: Array<Any?>) {
        val jsonStr = args[0].toString()
        AppLogger.debug("socket:responseEvent receive:$jsonStr")
        // When recordCommand returns false for this commandId, the event is ignored before any
        // command is handled.
        val response: SocketResponseEvent = GsonUtils.fromJson(jsonStr, SocketResponseEvent::class.java)
        if (!CommandHistory.recordCommand(response.commandId)) return
        when (response.command) {
            "availableCoins" -> {
                response.data?.let {
                    if (it["coins"] != null) {
                        // The cast expects Gson to have read coins as a Double, e.g. 120.0, which
                        // toInt truncates to 120; the coin list then reloads on AppScope.
                        UserManager.setAvailableCoins((it["coins"] as Double).toInt())
                        AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList(false) }
                    }
                }
                AppLogger.debug("socket:availableCoins receive:$response")
                // Posted even when data or coins is missing.
                EventDispatcher.post("EVENT_SOCKET_ON_AVAILABLE_COINS".withValue(response))
            }
            "flashChatFreeTimes" -> {
                if (response.data != null && response.data!!["freeTimes"] != null) {
                    val freeCallTimes = (response.data!!["freeTimes"]).toInt()
                    val flashChatConfig = UserStateManager.getState.strategyData?.flashChatConfig
                        ?: return
                    // Updates the shared strategy config in place instead of replacing the state.
                    flashChatConfig.residueFreeCallTimes = freeCallTimes
                }
            }
            "freeCallDuration" -> {
                EventDispatcher.post(
                    "EVENT_SOCKET_ON_FREE_CALL_DURATION".withValue(response)
                )
            }
            "rechargeOrderStatus" -> {
                AppLogger.debug("socket:rechargeOrderStatus receive:$response")
                RechargeHelper.finish()
                UserManager.setRecharged()
                UserManager.launchFetchUserInfo()
                // The dialog opens with the default pay source only when it is not already
                // showing.
                if (!CoinRechargeViewModel2.state.value.showRechargeDialog) {
                    CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
                }
                EventDispatcher.post("EVENT_SOCKET_ON_RECHARGE_ORDER_STATUS".withValue(response))
                EventLogger.logPurchase()
            }
            "onCall" -> {
                // The event is posted before CallStateHolder handles the call.
                EventDispatcher.post("EVENT_ON_CALL".named())
                CallStateHolder.onCallEvent(response)
            }
            "onPickUp" -> CallStateHolder.onPickUp(response)
            "onHangUp" -> AppScope.scope.launch {
                CallStateHolder.onHangUp(response)
            }
            "onDev" -> {}
            "onGiveGift" -> {}
            "checkOrderType" -> {
                // A null data map or a missing key does not throw; the fallback text is reported
                // instead.
                val goodsCode = (response.data?.get("goodsCode") ?: "").toString()
                val orderNo = (response.data?.get("orderNo") ?: "").toString()
                OrderRepository.reportToDeskOrder(goodsCode, orderNo)
            }
            else -> {}
        }
    }

    private fun onMessageEvent(args: Array<Any?>) {
        val jsonStr = args[0].toString()
        AppLogger.debug("socket:messageEvent receive:$jsonStr")
        val response: SocketResponseEvent = GsonUtils.fromJson(jsonStr, SocketResponseEvent::class.java)
        // Filtered through CommandHistory in the same way as onResponseEvent; only onChat is
        // forwarded to the event bus, and all other commands are ignored.
        if (!CommandHistory.recordCommand(response.commandId)) return
        when (response.command) {
            "onChat" -> {
                EventDispatcher.post("EVENT_RC_COMMAND_MESSAGE".withValue(response))
            }
            else -> {}
        }
    }
}
