/*
 * Holds the Agora voice engine and its call state in one observable StateFlow and connects engine
 * callbacks to the app's call flow. initialize checks login and config, stores the app key and
 * then creates the engine, which reads that key back from the state. The setters each swap in a
 * copied AgoraState, so collectors of state see every change. EventHandler callbacks write local
 * and remote uids into the same state and, when CallStateHolder has a channel, launch the backend
 * join and report or hang up the call.
 */
package app.user

import analytics.track.EventLogger
import app.api.ApiService
import app.support.AppLogger
import app.userinit.AppScope
import com.blankj.utilcode.util.Utils
import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.rongcloud.HandUpReason
import config.ConfigKeys
import storage.PreferenceStore
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.internal.LastmileProbeConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

object VoiceEngine {

    // 语音网络状态信息
    val _state = MutableStateFlow<AgoraState>(AgoraState())
    val state: StateFlow<AgoraState> = _state

    // 系统初始化
    fun initialize() {
        // Config is only fetched for a logged-in user; null and an empty list both stop
        // initialization below.
        val accountInfo = if (UserManager.isLoggedIn()) {
            AppConfigManager.getAppConfigList()
        } else {
            null
        }
        if (accountInfo.isNullOrEmpty()) {
            AppLogger.error("Not logged in, initialization of Agora failed")
            return
        }
        // setAppKey must run before createEngine, because createEngine reads the key from state
        // rather than taking it as an argument.
        val agoraAppKey = AppConfigManager.findConfigValue(ConfigKeys.getRtck())
        setAppKey(agoraAppKey)
        createEngine()
    }


    // 创建声网引擎
    fun createEngine() {
        // Uses the application's base context and a fresh EventHandler; the !! throws
        // NullPointerException if create returns null.
        var engine =
            RtcEngine.create(Utils.getApp().baseContext, state.value.appKey, EventHandler())!!
        setRtcEngine(engine)
        AppLogger.error("Agora initialization successful${(engine != null)}")
    }

    //网络质量检测
    fun startLastmileProbe() {
        // Probes both directions with an expected bitrate of 5000 each; results arrive in
        // EventHandler.onLastmileQuality. If no engine is stored yet, the ?. call below does
        // nothing.
        var config: LastmileProbeConfig = LastmileProbeConfig()
        config.probeUplink = true
        config.probeDownlink = true
        config.expectedUplinkBitrate = 5000
        config.expectedDownlinkBitrate = 5000
        state.value.rtcEngine?.startLastmileProbeTest(config)
    }


    //更新App秘钥
    fun setAppKey(value: String?) {
        // update applies the copy atomically and keeps localUid, remoteUid and rtcEngine as they
        // were.
        _state.update { currentState ->
            currentState.copy(appKey = value)
        }
        // The key is also persisted under "agoraAppKey", including a null value.
        PreferenceStore.putString("agoraAppKey", value)
    }

    //设置本地用户ID
    fun setLocalUid(value: Int?) {
        _state.update { currentState ->
            currentState.copy(localUid = value)
        }
    }

    //设置远程用户ID
    fun setRemoteUid(value: Int?) {
        _state.update { currentState ->
            currentState.copy(remoteUid = value)
        }
    }

    //设置Rtc实例
    fun setRtcEngine(value: RtcEngine) {
        _state.update { currentState ->
            currentState.copy(rtcEngine = value)
        }
    }

    /**
     * 加入频道
     */
    suspend fun joinChannel(channel: CallChannel) {
        try {
            // On any exception the call is retried after 500 ms for as long as the call status is
            // not idle. Each retry is a nested suspend call, so this returns only after a success
            // or once the call has gone idle.
            ApiService.apiService.channelJoin(data = mapOf("channelName" to channel.channelName))
        } catch (ex: Exception) {
            AppLogger.error("join channel fail:${ex}")
            if (CallStateHolder.callState.value.status != CallStatus.idle) {
                delay(500)
                joinChannel(channel)
            }
        }
    }

    /**
     * 上报本地用户ID并记录加入事件
     */
    suspend fun reportUserJoin() {
        // localUid is set by onJoinChannelSuccess before this runs. A null Int prints as the
        // string "null".
        ApiService.apiService.updateAgoraUid(data = mapOf("agoraUid" to state.value.localUid.toString()))
        // The channel is read again here, so it must still be non-null when joinChannel returns.
        val channel = CallStateHolder.callState.value.channel!!
        EventLogger.logToServer(
            listOf(
                mapOf(
                    "channelName" to channel.channelName,
                    "action" to "user_join",
                    "ext" to "chatting",
                    "tm" to System.currentTimeMillis()
                )
            ), subType = "livecall"
        )
    }

    /**
     * Passed to RtcEngine.create in createEngine. Every override calls super before doing its own
     * work.
     */
    class EventHandler : IRtcEngineEventHandler() {
        override fun onConnectionInterrupted() {
            super.onConnectionInterrupted()
            AppLogger.error("onConnectionInterrupted")
        }

        override fun onConnectionLost() {
            super.onConnectionLost()
            AppLogger.error("onConnectionLost")
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            super.onConnectionStateChanged(state, reason)
            AppLogger.error("connectionStateType:$state, connectionChangedReasonType：$reason")
        }

        //监听本地用户加入频道
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            AppLogger.error("local user $uid joined")
            // The uid is stored before the channel check, so state holds it even when no call
            // channel exists.
            setLocalUid(uid)
            if (CallStateHolder.callState.value.channel == null) {
                return
            }
            // The two calls run in order, so the uid report and join event are sent only after
            // joinChannel returns.
            AppScope.scope.launch {
                joinChannel(CallStateHolder.callState.value.channel!!)
                reportUserJoin()
            }
        }

        //监听网络状态
        override fun onLastmileQuality(quality: Int) {
            super.onLastmileQuality(quality)
            AppLogger.error("Network quality detection results：${quality}")
        }

        //监听网络断开重连
        override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onRejoinChannelSuccess(channel, uid, elapsed)
            AppLogger.error("onRejoinChannelSuccess")
        }

        override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
            super.onRemoteVideoStats(stats)
        }

        //监听远程用户加入频道
        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            AppLogger.error("remote user $uid joined")
            setRemoteUid(uid)
        }

        //监听远程用户离开频道
        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            AppLogger.error("remote user $uid left channel")
            // Clearing the uid lets state collectors see that the remote side is gone.
            setRemoteUid(null)
            // Call end is logged here only when a channel exists.
            if (CallStateHolder.callState.value.channel == null) {
                return
            }
            // Picks the other party: when the current user is the channel's toUserId, the other is
            // fromUserId; for example, current user 7 on a channel from 3 to 7 gives 3.
            val otherUserId = if (UserManager.state.value.userInfo!!.userId == CallStateHolder.callState.value.channel!!.toUserId) {
                CallStateHolder.callState.value.channel!!.fromUserId
            } else {
                CallStateHolder.callState.value.channel!!.toUserId
            }
            // Runs in AppScope, so the hang-up does not run on the engine's callback thread.
            AppScope.scope.launch {
                CallStateHolder.hangUpRemote(
                    HandUpReason.CL_REMOTE_USER_LEFT, CallStateHolder.callState.value.channel!!.channelName, otherUserId
                )
            }
        }
    }

}
