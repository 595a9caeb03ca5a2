package app.user

import analytics.track.EventLogger
import analytics.track.OrderRepository
import app.api.ApiService
import app.support.AppLogger
import app.support.CommandHistory
import app.support.EventDispatcher
import app.support.NamedValue
import app.support.ToastHelper
import app.support.toInt
import app.support.toJson
import app.ui.lazylist.AppSettings
import app.ui.lazylist.CoinRechargeViewModel2
import app.webbridge.RechargeHelper
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.lanrezo.R
import com.lanrezo.data.models.socket.SocketResponseEvent
import concurrency.AppScope
import java.net.URISyntaxException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import vc.a_2
import vc.b_2
import vc.e_2

/**
 * Holds at most one socket; disconnect() clears it so the next connect() builds a new one with
 * fresh options.
 */
object SocketManager {

    private var socket: e_2? = null
    private var heartbeatTimer: Timer? = null
    /**
     * Counts error events since the last "connect" event; onReconnect does not reset it.
     */
    private var failCount = 0

    // Reconnects the socket once the network comes back
    private val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
        // Acts only when isConnected() is false; with no socket the call is skipped.
        override fun onConnected(networkType: NetworkUtils.NetworkType?) {
            if (!isConnected()) {
                getSocket()?.y()
            }
        }
        override fun onDisconnected() {
            AppLogger.logger.debug("socket network status change lost connect")
        }
    }

    fun getSocket() = socket

    fun isConnected() = socket?.z() ?: false

    fun connect() {
        connectSocket()
    }

    fun disconnect() {
        // The timer is nulled as well as cancelled so a later startHeartbeat sees no timer and
        // always creates one.
        heartbeatTimer?.cancel()
        heartbeatTimer = null
        socket?.B()
        socket = null
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
    }

    fun emit(data: JSONObject) {
        // Data emitted while disconnected is dropped and only logged, never queued.
        if (!isConnected()) {
            AppLogger.logger.debug("socket disconnected，emit data fail~~~")
            return
        }
        socket?.a("messageEvent", data, object : a_2 {
            override fun call(vararg args: Any?) {
                AppLogger.logger.debug("socket emit back: $args")
            }
        })
    }

    private suspend fun fetchOnceCoinAndNotify() {
        val once = ApiService.provider.apiService.coinPresentedGet()
        once?.let {
            EventDispatcher.post(NamedValue.of("EVENT_REFRESH_HOME_ONCE_COIN", it))
        }
    }

    /**
     * With close = true (the default) any running timer is cancelled and replaced. With close =
     * false an existing timer is kept and one is made only if none exists. Connect and reconnect
     * both use the default, so each restarts the 60 s countdown.
     */
    fun startHeartbeat(close: Boolean = true) {
        AppLogger.logger.debug("socket Heartbeat Timer on, interval 60 s")
        if (heartbeatTimer != null && close) {
            heartbeatTimer?.cancel()
        }
        if (heartbeatTimer == null || close) {
            heartbeatTimer = Timer().apply {
                // First tick after 60000 ms, then every 60000 ms, on the Timer's own thread.
                schedule(object : TimerTask() {
                    override fun run() {
                        if (SocketManager.isConnected()) {
                            // runBlocking holds the timer thread until activate() returns, so a
                            // slow call delays later ticks instead of overlapping them.
                            runBlocking {
                                ApiService.provider.apiService.activate()
                            }
                        } else {
                            SocketManager.getSocket()?.y()
                        }
                    }
                }, 60000L, 60000L)
            }
        }
    }

    private fun connectSocket() {
        // When logged out or in the review package nothing is built or registered, and socket
        // keeps its current value.
        if (UserManager.isLoggedIn() && !UserStateManager.isReviewPackage()) {
            try {
                val options = b_2.a_2().apply {
                    l = arrayOf("websocket")
                    // The token is read once here; a later token change reaches the socket only
                    // through a new connectSocket call.
                    p = "token=${UserManager.userState.value.token}"
                    z = true
                    r = true
                    s = 10
                    t = 5000
                    j = ApiService.provider.client
                    k = ApiService.provider.client
                }
                b_2.b(ApiService.provider.client)
                b_2.a(ApiService.provider.client)
                socket = b_2.c("https://im.messenger.example", options)
                AppLogger.logger.debug("socket connect address：https://im.messenger.example")
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }

            // Handlers are attached before the socket?.y() call and before the network listener is
            // registered.
            socket?.e("connect") { onConnectSuccess(it) }
            socket?.e("reconnect") { onReconnect(it) }
            socket?.e("connecting") { onConnecting(it) }
            socket?.e("reconnect_attempt") { onReconnectAttempt(it) }
            socket?.e("error") { onConnectError(it) }
            socket?.e("responseEvent") { onResponseEvent(it) }
            socket?.e("messageEvent") { onMessageEvent(it) }

            socket?.y()
            NetworkUtils.registerNetworkStatusChangedListener(networkListener)
        } else {
            AppLogger.logger.debug("Not logged in, not connected socket")
        }
    }

    private fun onConnectSuccess(args: Array<Any?>) {
        AppLogger.logger.debug("socket connect success")
        failCount = 0
        UserManager.reportMode(0)
        startHeartbeat()
        AppScope.scope.launch {
            fetchOnceCoinAndNotify()
        }
    }

    private fun onReconnect(args: Array<Any?>) {
        AppLogger.logger.debug("socket connect attempt")
        UserManager.reportMode(0)
        startHeartbeat()
        AppScope.scope.launch {
            fetchOnceCoinAndNotify()
        }
    }

    private fun onConnecting(args: Array<Any?>) {
        AppLogger.logger.debug("socket connecting ")
    }

    private fun onReconnectAttempt(args: Array<Any?>) {
        AppLogger.logger.debug("socket reconnect Attempt $args")
    }

    private fun onConnectError(args: Array<Any?>) {
        // Reads args[0] without a size check, so an empty args array throws here.
        AppLogger.logger.debug("socket connect fail:${args[0]?.toJson()}}")
        failCount++
        if (failCount == 5) {
            ToastHelper.showToast(R.string.socket_connect_error)
        }
    }

    private fun onResponseEvent(args: Array<Any?>) {
        val jsonStr = args[0].toString()
        AppLogger.logger.debug("socket:responseEvent receive:$jsonStr")
        val response: SocketResponseEvent = GsonUtils.fromJson(jsonStr, SocketResponseEvent::class.java)
        // Responses whose commandId CommandHistory does not accept are dropped before any
        // dispatch.
        if (!CommandHistory.isAccepted(response.commandId)) return
        when (response.command) {
            "availableCoins" -> {
                response.data?.let {
                    if (it["coins"] != null) {
                        // Gson parses untyped JSON numbers as Double, hence the cast before toInt:
                        // 12.0 becomes 12. Any non-Double value throws ClassCastException.
                        UserManager.setAvailableCoins((it["coins"] as Double).toInt())
                        CoinRechargeViewModel2.onCoinsChanged(AppSettings.rechargeConfig())
                    }
                }
                AppLogger.logger.debug("socket:availableCoins receive:$response")
                EventDispatcher.post(NamedValue.of("EVENT_SOCKET_ON_AVAILABLE_COINS", response))
            }
            "flashChatFreeTimes" -> {
                if (response.data != null && response.data!!["freeTimes"] != null) {
                    val freeCallTimes = (response.data!!["freeTimes"]).toInt()
                    val flashChatConfig = UserStateManager.state.strategyData?.flashChatConfig
                        ?: return
                    flashChatConfig.residueFreeCallTimes = freeCallTimes
                }
            }
            "freeCallDuration" -> {
                EventDispatcher.post(
                    NamedValue.of(
                        "EVENT_SOCKET_ON_FREE_CALL_DURATION",
                        response
                    )
                )
            }
            "rechargeOrderStatus" -> {
                AppLogger.logger.debug("socket:rechargeOrderStatus receive:$response")
                RechargeHelper.finish()
                UserManager.setRecharged()
                UserManager.launchFetchUserInfo()
                if (!CoinRechargeViewModel2.isShowing()) {
                    CoinRechargeViewModel2.show(AppSettings.rechargeEntry())
                }
                EventDispatcher.post(NamedValue.of("EVENT_SOCKET_ON_RECHARGE_ORDER_STATUS", response))
                EventLogger.Tracker.logRechargeSuccess()
            }
            "onCall" -> {
                EventDispatcher.post(NamedValue.of("EVENT_ON_CALL"))
                CallEventHandler.handleOnCall(response)
            }
            "onPickUp" -> CallEventHandler.handlePickUp(response)
            "onHangUp" -> AppScope.scope.launch {
                CallEventHandler.handleHangUp(response)
            }
            "onDev" -> {}
            "onGiveGift" -> {}
            "checkOrderType" -> {
                // Missing fields are passed on as empty strings, not null.
                val goodsCode = (response.data?.get("goodsCode") ?: "").toString()
                val orderNo = (response.data?.get("orderNo") ?: "").toString()
                OrderRepository.checkOrderType(goodsCode, orderNo)
            }
            else -> {}
        }
    }

    /**
     * Uses the same parse and CommandHistory filter as onResponseEvent; only "onChat" is acted on.
     */
    private fun onMessageEvent(args: Array<Any?>) {
        val jsonStr = args[0].toString()
        AppLogger.logger.debug("socket:messageEvent receive:$jsonStr")
        val response: SocketResponseEvent = GsonUtils.fromJson(jsonStr, SocketResponseEvent::class.java)
        if (!CommandHistory.isAccepted(response.commandId)) return
        when (response.command) {
            "onChat" -> {
                EventDispatcher.post(NamedValue.of("EVENT_RC_COMMAND_MESSAGE", response))
            }
            else -> {}
        }
    }
}
