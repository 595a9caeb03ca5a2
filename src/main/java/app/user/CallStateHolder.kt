/*
 * Runs the life of one video call: dialing out through the channel-create API, taking incoming
 * calls from socket events, answering, hanging up from either side, and saving the result and call
 * log afterwards. Every step shares one MutableStateFlow<VideoCallState>. Status, call mode, dial
 * timer and dial count are written on the current state object in place, while the channel is
 * swapped through copy(). Outgoing calls run checkAndStartCall, dialOut, startTimer, then
 * onPickUp, startInCall and joinChannel. Incoming calls run onCallEvent, registerListeners and
 * pickUp. Calls end through hangUpRemote and handleHangUp, or onHangUp and handleRemoteHangUp.
 * Setting the status to idle also clears the channel, so any code that needs the channel reads it
 * first.
 */
package app.user

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import com.lanrezo.R
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallPageArguments
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.arguments.ChannelCreateOptions
import com.lanrezo.data.arguments.TypeEnum
import com.lanrezo.data.arguments.VideoCallHangUpParam
import com.lanrezo.data.db.AppDatabase
import com.lanrezo.data.db.CallLog
import com.lanrezo.data.db.CallType
import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.VideoCallResult
import com.lanrezo.data.models.rongcloud.HandUpReason
import com.lanrezo.data.models.socket.SocketResponseEvent
import app.api.ApiService
import app.ui.lazylist.AppSettings
import app.ui.lazylist.CallSnackBar
import app.ui.lazylist.CoinRechargeViewModel2
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.NamedValue.Companion.named
import app.support.PresenceLabels
import app.support.RingPlayer
import app.support.ToastHelper
import app.support.getStringResource
import app.support.toJson2
import app.support.toLongString
import config.AppConfig
import apierror.ApiErrorUtil
import app.calvelin.CalveLinManager
import analytics.track.EventLogger
import io.agora.rtc.Constants
import io.agora.rtc.video.CameraCapturerConfiguration
import app.route.Navigator
import app.route.Route
import lb.RandomCallManager
import app.userinit.AppScope
import com.blankj.utilcode.util.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Timer
import java.util.TimerTask

/**
 * One process-wide holder, so at most one call's state exists at a time, and every caller reads
 * and writes the same fields.
 */
object CallStateHolder {
    /**
     * Public and mutable, so other code can write it too; status, callMode, dialingTimer,
     * dialingDuration and videoCallResult are assigned on the current value object instead of
     * going through update.
     */
    val _callState = MutableStateFlow(VideoCallState())
    /**
     * Read-only view of the same flow for observers.
     */
    val callState: StateFlow<VideoCallState> = _callState

    /**
     * Sets up the RTC engine and joins the stored channel, using the current user id as the
     * account. Each engine call goes through a nullable rtcEngine, so with no engine every step is
     * skipped without an error. Both pickUp and startInCall call this after the server has
     * accepted the call.
     */
    private fun joinChannel() {
        // Front camera at 1920x1080 capture, set before video is enabled and the preview starts.
        VoiceEngine.state.value.rtcEngine?.setCameraCapturerConfiguration(
            CameraCapturerConfiguration(
                CameraCapturerConfiguration.CD_1920x1080,
                CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT
            )
        )
        VoiceEngine.state.value.rtcEngine?.enableVideo()
        VoiceEngine.state.value.rtcEngine?.startPreview()
        // The communication profile is set before the join below, so it applies to this channel.
        VoiceEngine.state.value.rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
        if (_callState.value.channel != null) {
            AppLogger.debug("current Channel: ${_callState.value.channel.toString()}, current userID: ${UserManager.userId()}")
            // The token and channel name both come from the channel stored by setChannel, either
            // in dialOut or in onCallEvent.
            VoiceEngine.state.value.rtcEngine?.joinChannelWithUserAccount(
                _callState.value.channel!!.rtcToken,
                _callState.value.channel!!.channelName,
                UserManager.userId()
            )
        } else {
            // Without a channel nothing is joined and the caller is not told; only this warning is
            // logged.
            AppLogger.warn("channel is null")
        }

    }

    // 接听
    fun pickUp(isClick: Boolean, onStart: (() -> Unit)? = null, onError: (() -> Unit)? = null) {
        // Idle means the incoming call is already gone, for example after a timeout or a remote
        // hang-up, so this returns without calling onError.
        if (_callState.value.status == CallStatus.idle) {
            AppLogger.debug("pick up return, cause state is ${_callState.value.status}")
            return
        }
        // A missing channel is reported to the caller through onError, unlike the idle case above.
        if (_callState.value.channel == null)  {
            onError?.invoke()
            AppLogger.debug("pick up return, cause channel is null")
            return
        }
        // The name is captured here so that the coroutine below uses it even if the channel
        // changes later.
        val channelName = _callState.value.channel!!.channelName
        // Answering is blocked when coins are below the per-unit price, unless the call is free or
        // this is the review package. Example: 50 coins against a unitPrice of 60 on a paid call
        // shows the toast and the recharge dialog, calls onError and never reaches the server.
        if (UserManager.availableCoins() < _callState.value.channel!!.unitPrice && !(_callState.value.channel!!.isFree) && !UserStateManager.isReviewPackage()) {
            ToastHelper.showToast(R.string.COINS_NOT_ENOUGH_TOAST_TEXT)

            CoinRechargeViewModel2.showDialog(
                AppSettings.DialogTagSet.recharge,
                AppConfig.defaultPaySource()
            )
            onError?.invoke()
            return
        }
        // The answer request runs on AppScope, so onStart and onError are called from that
        // coroutine and not from the caller's frame.
        AppScope.scope.launch {
            try {
                val result =
                    ApiService.apiService.pickUp(data = mapOf("channelName" to channelName))

                // The result is compared with true, so both null and false take the failure
                // branch.
                if (result == true) {
                    AppLogger.debug("answer success")
                    // The dial timer stops and inCall is set before joining, as in startInCall, and
                    // onStart runs only after the calling page has been opened.
                    stopTimer()
                    // With isLocal false, this also stops the ringtone and keeps the wake lock
                    // held.
                    setCallStatus(CallStatus.inCall)
                    joinChannel()
                    // Hides any loading indicator shown while answering.
                    LoadingController.hide()
                    // Closes the incoming-call snack bar so that it cannot fire its timeout or
                    // decline callbacks after the call is answered.
                    clearListeners()
                    // Opens the VideoCalling page, replacing or closing the preview page.
                    updateCallUi()
                    onStart?.invoke()
                    // 上报 操作记录
                    EventLogger.logToServer(
                        listOf(
                            mapOf(
                                "channelName" to channelName, "action" to "join_success",
                                "ext" to "chatting", "tm" to System.currentTimeMillis()
                            )
                        ),
                        subType = "livecall"
                    )
                    // isClick is reported as "press" when true and "refuse" when false.
                    EventLogger.logToServer(
                        listOf(
                            mapOf(
                                "channelName" to channelName, "action" to "permission_result",
                                "ext" to if (isClick) "press" else "refuse",
                                "tm" to System.currentTimeMillis()
                            )
                        ),
                        subType = "livecall"
                    )
                } else {
                    // The server declined the answer; status stays incomingCall and the dial timer
                    // keeps running.
                    ToastHelper.showToast(R.string.HTTP_500_MESSAGE)
                    onError?.invoke()
                }
            } catch (e: Exception) {
                // On an exception the status is left as it was, so the 30-second timer can still
                // end the ringing call.
                LoadingController.hide()
                AppLogger.warn(e.toString())
                onError?.invoke()
            }
        }
    }

    // 重置 状态 模式为 普通通话
    private fun setNormalMode() {
        // Same effect as setCallMode(GrabMatchType.normal).
        val mode = GrabMatchType.normal
        if (_callState.value.callMode != mode) {
            // Written in place on the current state object.
            _callState.value.callMode = mode
            AppLogger.debug("Current call model：${_callState.value.callMode}")
        }
    }

    /**
     * Sets the call status. When isLocal is false it also drives the ringtone and the wake lock;
     * when isLocal is true only the status changes. Setting idle always clears the channel.
     */
    fun setCallStatus(status: CallStatus, isLocal: Boolean = false) {
        if (!isLocal) {
            // The ringtone stops for inCall, idle, handUp and waitHandUpResult, and starts for
            // every other status, such as outgoingCall and incomingCall.
            if (status == CallStatus.inCall || status == CallStatus.idle || status == CallStatus.handUp || status == CallStatus.waitHandUpResult) {
                RingPlayer.stopRing()
            } else {
                RingPlayer.startRing()
            }
            // 当前通话状态
            if (status == CallStatus.idle) {
                // Only idle releases the wake lock; every other status keeps it held.
                WakeLockHelper.release()
            } else {
                WakeLockHelper.acquire()
            }
        }

        // The log line is written only on a change, but the idle reset below runs even when the
        // status was already idle.
        if (_callState.value.status != status) {
            _callState.value.status = status
            AppLogger.debug("Current call status：${_callState.value.status}")
        }
        // After any setCallStatus(idle) the channel is null, which is why hangUpRemote and
        // onHangUp read the channel before this call.
        if (_callState.value.status == CallStatus.idle) {
            resetState()
        }
    }

    /**
     * Stores the server's call result on the current state object, in place.
     */
    private fun setCallResult(result: VideoCallResult?) {
        _callState.value.videoCallResult = result
    }

    // 监听
    private fun registerListeners(channel: CallChannel) {
        // Shows the incoming-call snack bar with four callbacks, in this order: the visibility
        // check, a tap, the countdown end and the answer button. Each callback checks the current
        // status itself, because it may run after the call has already changed state.
        CallSnackBar.show(channel, {
            // 是否显示
            if (_callState.value.status == CallStatus.incomingCall && Navigator.currentPage != Route.CallPreview.route) {
                // The opposite party is toUserId when the current user is the caller and
                // fromUserId otherwise. The same rule is used in every hang-up path.
                val isUser = UserManager.state.value.userInfo!!.userId == channel.fromUserId
                hangUpRemote(
                    HandUpReason.NORMAL, channel.channelName,
                    if (isUser) channel.toUserId else channel.fromUserId
                )
            }
        }, {
            // 点击
            clearListeners()
            // Builds the preview data from the channel. A null gender becomes 1 and a null age
            // becomes "18". Age must be integer text for toInt, which onCallEvent ensures by
            // converting "23.0" to "23".
            val cb = ChannelBroadcaster(
                userId = channel.toUserId,
                nickname = channel.nickname.orEmpty(),
                avatarUrl = channel.avatarThumbUrl.orEmpty(),
                gender = channel.gender ?: 1,
                age = (channel.age ?: "18").toInt(),
                country = channel.country.orEmpty(),
                callCoins = channel.unitPrice,
                isBlock = null,
                userStatus = null
            )
            // A tap only opens the preview as callIn; it does not answer the call.
            Navigator.navigateWithArgs(
                Route.CallPreview.route, arguments = CallPageArguments(
                    channelBroadcaster = cb,
                    type = TypeEnum.callIn
                )
            )
        }, {
            // 倒计时结束
            if (_callState.value.status == CallStatus.incomingCall) {
                // When the countdown ends and the call is still ringing, it is declined with
                // NORMAL.
                val isUser = UserManager.state.value.userInfo?.userId == channel.fromUserId
                // hangUpRemote is not a suspend function and launches its own request, so this
                // block returns as soon as the status is marked handUp.
                runBlocking {
                    hangUpRemote(
                        HandUpReason.NORMAL,
                        channel.channelName,
                        if (isUser) channel.toUserId else channel.fromUserId
                    )
                }
            }
        }, { isClick ->
            // 按钮监听
            EventDispatcher.post("EVENT_HIDE_KEYBOARD".named())
            // Answers only if the call is still ringing; isClick is passed on for the
            // permission_result report.
            if (_callState.value.status == CallStatus.incomingCall) {
                pickUp(isClick)
            }
        })
    }

    /**
     * Starts a call without waiting for it; the Boolean result of checkAndStartCall is dropped.
     */
    fun startCall2(arguments: CallArguments) {
        AppScope.scope.launch {
            checkAndStartCall(arguments)
        }
    }

    // user data 准备好之后呼叫
    suspend fun checkAndStartCall(arguments: CallArguments, showPreviewPage: Boolean = true): Boolean {
        AppLogger.debug("The arguments.channelBroadcaster.userStatus is ${arguments.channelBroadcaster.userStatus} when startCall()")
        // Example: 20 coins against callCoins of 60 opens the recharge dialog, shows a toast and
        // returns false, unless this is the review package.
        if (UserManager.availableCoins() < arguments.channelBroadcaster.callCoins && !UserStateManager.isReviewPackage()) {
            AppLogger.info("Show toast ${getStringResource(R.string.coins_not_enough)}")
            CoinRechargeViewModel2.showDialog(
                AppSettings.DialogTagSet.recharge,
                AppConfig.defaultPaySource()
            )
            ToastHelper.showToast(R.string.coins_not_enough)
            return false
        }
        // An offline callee blocks the call outside the review package. The toast shows the status
        // text, or "not Online" when the status is null.
        if (!PresenceLabels.isOnline(arguments.channelBroadcaster.userStatus) && !UserStateManager.isReviewPackage()) {
            val status = arguments.channelBroadcaster.userStatus ?: "not Online"
            ToastHelper.showToast("User $status")
            return false
        }
        // True only once the channel is created, stored and the dial timer has started.
        return dialOut(arguments, showPreviewPage)
    }

    /**
     * Written in place; the log line appears only on a change.
     */
    fun setCallMode(mode: GrabMatchType) {
        if (_callState.value.callMode != mode) {
            _callState.value.callMode = mode
            AppLogger.debug("Current call model：${_callState.value.callMode}")
        }
    }

    /**
     * Replaces the state object through update and copy, so observers receive a new value that
     * carries the new channel.
     */
    fun setChannel(channel: CallChannel?) {
        AppLogger.debug("current channel info: ${channel?.toJson2()}")
        _callState.update { currentState ->
            currentState.copy(channel = channel)
        }
    }

    /**
     * Saves one call-log row for the other party and then posts EVENT_UPDATE_CALL_LOG. Nothing is
     * saved when the channel, its nickname or its avatar thumbnail is null.
     */
    private suspend fun saveCallLog(type: CallType, duration: Long? = null, usCallChannel: CallChannel?) {
        try {
            if (usCallChannel?.nickname == null || usCallChannel.avatarThumbUrl == null) return
            // As in the other paths, the logged party is toUserId when the current user is the
            // caller.
            val isUser = UserManager.state.value.userInfo!!.userId == usCallChannel.fromUserId
            // Age passes through Float before Int, so "23.0" becomes 23 and null becomes 0.
            // Non-numeric text throws, and the catch below logs it.
            AppDatabase.getInstance()
                .callLogDao()
                .insert(
                    CallLog(
                        userId = (if (isUser) usCallChannel.toUserId else usCallChannel.fromUserId).toString(),
                        endTime = System.currentTimeMillis(),
                        callType = type,
                        duration = duration,
                        avatarUrl = usCallChannel.avatarThumbUrl.toString(),
                        nickname = usCallChannel.nickname.toString(),
                        gender = usCallChannel.gender,
                        age = usCallChannel.age?.toFloat()?.toInt() ?: 0,
                        country = usCallChannel.country
                    )
                )
            EventDispatcher.post("EVENT_UPDATE_CALL_LOG".named())
        } catch (e: Exception) {
            // Failures are only logged; the caller is not told.
            AppLogger.warn(e.toString())
        }
    }

    /**
     * Only closes the snack bar that registerListeners opened.
     */
    private fun clearListeners() {
        CallSnackBar.close()
    }

    // 呼叫
    private suspend fun dialOut(
        arguments: CallArguments,
        showPreviewPage: Boolean = true
    ): Boolean {
        // 开始时间
        val startTime = System.currentTimeMillis()
        // The order is: normal mode, outgoingCall (starts the ringtone and takes the wake lock), a
        // network probe, then the preview page. All of this happens before the server creates the
        // channel, so the UI shows dialing right away.
        try {
            // 打开呼叫中页面
            setNormalMode()
            // Must run before the server call, so that the catch block's reset to idle also stops
            // the ringtone that starts here.
            setCallStatus(CallStatus.outgoingCall)
            VoiceEngine.startLastmileProbe()
            if (showPreviewPage) {
                // callType is sent as the enum ordinal plus one; for example, ordinal 0 is sent as
                // "1".
                Navigator.navigateWithArgs(
                    Route.CallPreview.route, arguments = CallPageArguments(
                        channelBroadcaster = arguments.channelBroadcaster,
                        type = TypeEnum.callOut
                    )
                )
            }
            // 创建房间
            val result = ApiService.apiService.channelCreate(
                data = ChannelCreateOptions(
                    toUserId = arguments.channelBroadcaster.userId,
                    clientSessionId = DeviceUtils.getUniqueDeviceId() ?: "",
                    callType = (arguments.callType.ordinal + 1).toString(),
                    callSource = arguments.callSource,
                    playSupportType = "1",
                    isFree = false,
                    supportVideoSdks = listOf(1)
                )
            )

            // Logs the "enter" and "call_resp ok" events once the server has created the channel.
            reportCallEnter(result.channelName)
            val cb: ChannelBroadcaster = arguments.channelBroadcaster
            // Server values take priority, and the broadcaster's values fill in where the server
            // returns null. The avatar thumbnail falls back to the full avatarUrl.
            setChannel(
                CallChannel(
                    channelName = result.channelName,
                    nickname = cb.nickname,
                    avatar = result.avatar ?: cb.avatarUrl,
                    avatarThumbUrl = result.avatarThumbUrl ?: cb.avatarUrl,
                    fromUserId = result.fromUserId,
                    toUserId = result.toUserId,
                    age = cb.age.toString(),
                    country = result.country ?: cb.country,
                    isFree = result.isFree,
                    isGreenMode = result.isGreenMode,
                    rtcToken = result.rtcToken,
                    unitPrice = result.unitPrice,
                    chooseVideoSdk = result.chooseVideoSdk,
                    gender = result.gender ?: cb.gender,
                    callCategory = result.callCategory,
                    callFreeSeconds = result.callFreeSeconds
                )
            )

            // The timer starts only after the channel is stored, because its 30-second timeout
            // reads the channel.
            startTimer(showPreviewPage)
            return true
        } catch (e: Exception) {
            // Setting idle stops the ringtone, releases the wake lock and clears any channel.
            setCallStatus(CallStatus.idle)

            // 计算时间差
            val timeSpan = System.currentTimeMillis() - startTime
            AppLogger.warn(e.toString())
            // Keeps dialing on screen for at least 3 s in total. Example: a failure after 1200 ms
            // waits another 1800 ms before the toast and the move to home.
            if (timeSpan < 3000) {
                delay(3000 - timeSpan)
            }
            // The toast and the move home happen only if the user is still on CallPreview; on
            // other pages the failure is only reported.
            when (Navigator.currentPage) {
                Route.CallPreview.route -> {
                    if (!UserStateManager.isReviewPackage()) {
                        // Outside the review package the exception message is shown; the review
                        // package gets a fixed busy message.
                        ToastHelper.showToast(e.message ?: "")
                    } else {
                        ToastHelper.showToast("Users are temporarily busy～")
                    }
                    Navigator.navigateHome()
                }
            }

            // 上报错误
            reportCallError(e)

            return false
        }
    }

    /**
     * Fetches the result of a finished call, stores it, saves the call log, then picks what
     * follows: back to random matching, a result dialog or a broadcaster dialog.
     */
    private suspend fun onCallEnded(reason: Int, channel: CallChannel) {
        try {
            // A null result returns at once, so no log is saved and the status is left as it was.
            val data = ApiService.apiService.callResult(
                data = mapOf(
                    "channelName" to channel.channelName,
                    "isRemoteImageUrl" to true
                )
            ) ?: return

            setCallResult(data)

            // The caller logs an OutgoingCall and the callee an IncomingCall, with the duration
            // from the server.
            val isUser = UserManager.state.value.userInfo!!.userId == channel.fromUserId
            // 判断是接听还是呼出
            val usCallType = if (isUser) CallType.OutgoingCall else CallType.IncomingCall
            saveCallLog(
                type = usCallType,
                duration = data.duration.toLong(),
                usCallChannel = channel
            )


            // 随机匹配中通话不足 20 秒，回到匹配中页面
            if (_callState.value.callMode == GrabMatchType.grabMatch && data.duration < 20) {
                // Example: a random-match call lasting 12 s goes idle and returns to the matching
                // page without any dialog.
                setCallStatus(CallStatus.idle)
                Navigator.navigateTo(Route.RandomMatchLoading.route)
                return
            }

            // 充值状态
            if (!UserStateManager.isReviewPackage()) {
                // Outside the review package the call goes idle here; setting idle clears the
                // channel, but this method keeps its own channel parameter.
                setCallStatus(CallStatus.idle)
                // Users who have recharged get the videoCallResult dialog with the result and
                // channel; everyone else gets the broadcasterInfo dialog with a pay source.
                if (UserManager.isRecharged()) { // 充值了展示 A 弹窗
                    CoinRechargeViewModel2.showDialog(
                        AppSettings.DialogTagSet.videoCallResult,
                        mapOf(
                            "result" to data,
                            "channel" to channel,
                        )
                    )
                } else {
                    CoinRechargeViewModel2.showDialog(
                        AppSettings.DialogTagSet.broadcasterInfo,
                        mapOf(
                            "paySource" to AppConfig.defaultPaySource(),
                            "nickName" to channel.nickname,
                            "avatarUrl" to channel.avatarThumbUrl
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            // Any failure, including one from the API, ends the call as idle and shows the error.
            setCallStatus(CallStatus.idle)
            ApiErrorUtil.showError(e)
        }
    }

    /**
     * Moves to the VideoCalling page. From CallPreview or RandomMatchLoading it replaces the
     * current page; elsewhere it closes the page for the current mode and pushes VideoCalling.
     */
    private fun updateCallUi() {
        if (Navigator.currentPage == Route.CallPreview.route || Navigator.currentPage == Route.RandomMatchLoading.route) {
            if (Navigator.currentPage == Route.RandomMatchLoading.route) {
                // Random matching stops before leaving the matching page.
                RandomCallManager.setMatching(false)
            }
            Navigator.navigateOff(Route.VideoCalling.route)
        } else {
            Navigator.closePage(
                if (_callState.value.callMode == GrabMatchType.normal) Route.CallPreview.route else Route.RandomMatchLoading.route
            )
            Navigator.navigateTo(Route.VideoCalling.route)
        }
    }

    /**
     * Handles navigation only; call state is not changed here.
     */
    private fun resetCallState(isRandomFallBack: Boolean = false) {
        if (Navigator.currentPage == Route.CallPreview.route || Navigator.currentPage == Route.VideoCalling.route) {
            // 回到首页
            Navigator.navigateHome()
            // The recharge dialog is dismissed only when returning home from a call page.
            if (CoinRechargeViewModel2.state.value.showRechargeDialog) {
                CoinRechargeViewModel2.dismissRecharge()
            }
        } else {
            Navigator.closePage(Route.VideoCalling.route)
        }

        // hangUpRemote passes its isLocal flag in here, so a local hang-up leaves the CalveLin
        // dialog open.
        if (!isRandomFallBack) {
            CalveLinManager.dismissDialog()
        }
    }

    /**
     * Clears only the channel; status and the other fields are not touched.
     */
    fun resetState() {
        _callState.update { currentState ->
            currentState.copy(channel = null)
        }
    }

    /**
     * Finishes a hang-up started by the other party. originalStatus is the status from before
     * onHangUp marked the call handUp, and it decides the outcome.
     */
    suspend fun handleRemoteHangUp(originalStatus: CallStatus, channel: CallChannel) {
        // 上报 操作记录
        EventLogger.logToServer(
            listOf(
                mapOf(
                    "channelName" to channel.channelName, "action" to "hangup",
                    "ext" to "chatting", "ext2" to "收到 onHangUp 事件，被挂断", "tm" to System.currentTimeMillis()
                )
            ),
            subType = "livecall"
        )
        when (originalStatus) {
            CallStatus.inCall -> {
                // onCallEnded may open a recharge or result dialog, so the evaluate check below
                // runs after it.
                onCallEnded(HandUpReason.CL_REMOTE_USER_LEFT, channel)
                if (!CoinRechargeViewModel2.state.value.showRechargeDialog) {
                    CoinRechargeViewModel2.showEvaluate()
                }
            }

            // A call that was never answered leaves an UnAnsweredCall record when it was outgoing
            // and a MissedCall record when it was incoming; only the caller sees the hang-up
            // toast.
            CallStatus.outgoingCall, CallStatus.incomingCall -> {
                if (originalStatus == CallStatus.outgoingCall) {
                    ToastHelper.showToast(R.string.CALL_HANG_UP_TEXT)
                }
                val usCallType = if (originalStatus == CallStatus.outgoingCall) {
                    CallType.UnAnsweredCall
                } else {
                    CallType.MissedCall
                }
                saveCallLog(type = usCallType, usCallChannel = channel)
            }

            else -> {}
        }
    }

    /**
     * Handles an incoming-call socket event. It passes several guards in order, parses the
     * channel, may decline the call at once if the CalveLin dialog is showing, and otherwise
     * starts ringing, starts the timer and shows the snack bar.
     */
    fun onCallEvent(event: SocketResponseEvent) {
        // Events that arrive while the app is paused are dropped.
        if (AppStateHolder.state.value.type == AppStatus.Pause) {
            AppLogger.debug("onCall event, application backend return")
            return
        }
        // A second incoming call during any non-idle status is dropped, as is an event with no
        // data.
        if (_callState.value.status != CallStatus.idle || event.data == null) {
            AppLogger.debug("onCall event, video status not idle return")
            return
        }

        if (!UserManager.isLoggedIn()) {
            AppLogger.debug("onCall event, user not login return")
            return
        }

        // A user who has never recharged and is on the payment web view gets no incoming call.
        if (UserManager.userInfo()?.isRecharge == false) {
            if (Navigator.currentPage == Route.WebView.route && Navigator.isPaymentWebView == true) {
                AppLogger.debug("user not recharge ,when open webView return")
                return
            }
        }

        // 通话
        if (CoinRechargeViewModel2.state.value.callStatus > 0) {
            // When a call-related recharge state is active, the dialog switches to the
            // videoCallResult tag.
            CoinRechargeViewModel2.onTagSelected(
                AppSettings.DialogTagSet.videoCallResult
            )
        }

        // The event data is turned into JSON and read back into a CallChannel, then ids and age
        // are normalized.
        val channel: CallChannel = com.blankj.utilcode.util.GsonUtils.fromJson(event.data.toJson2(), CallChannel::class.java)
        channel.fromUserId = channel.fromUserId.toLongString()
        channel.toUserId = channel.toUserId.toLongString()
        // Example: an age of "25.0" becomes "25" and null stays null, so registerListeners can
        // call toInt on it.
        channel.age = channel.age?.toFloat()?.toInt()?.toString()

        setChannel(channel)

        if (_callState.value.channel == null) {
            return
        }

        // 当呼叫为付费时， 弹窗已经被触发，则本次来电无效
        if (CalveLinManager.state.value.triggerDialogVisible) {
            // 非免费通话，弹窗未被触发
            if (!channel.isFree && !CalveLinManager.isCallTriggered()) {
                // A paid call that arrives while the dialog is showing is declined at once.
                setNormalMode() // 普通通话
                // Set locally (no ringtone or wake lock) because hangUpRemote returns early from
                // idle without calling the server.
                setCallStatus(CallStatus.incomingCall, true)
                AppLogger.debug("call is charge，trigger visible return")
                // With isLocal true, resetCallState skips CalveLinManager.dismissDialog, so the
                // trigger dialog stays on screen.
                hangUpLocal(true) // 挂断
                return
            } else {
                AppLogger.debug("call is free，trigger visible return")
                // For a free call, or one that has already been triggered, the dialog is closed
                // and the call rings as usual.
                CalveLinManager.dismissDialog()
            }
        }

        setNormalMode() // 普通通话
        // Not local, so this starts the ringtone and takes the wake lock.
        setCallStatus(CallStatus.incomingCall)
        // A balance of exactly zero triggers a background refresh so that the answer-time coin
        // check uses current data.
        if (UserManager.availableCoins() == 0) {
            AppScope.scope.launch {
                UserManager.fetchCoins()
            }
        }
        // The same dial timer ends an unanswered incoming call at 30 s in normal mode.
        startTimer()
        registerListeners(channel)
    }

    // 挂断
    suspend fun onHangUp(event: SocketResponseEvent) {
        // Handles a hang-up socket event: it forwards the event to random matching or ends the
        // current call, depending on mode and page.
        if (event.data == null) return
        // 当前为空闲 跳出
        if (_callState.value.status == CallStatus.idle) {
            AppLogger.debug("onHangUp：idle return")
            return
        }
        // 正在通话或呼叫中，且处于随机匹配中
        if ((_callState.value.status == CallStatus.inCall || _callState.value.status == CallStatus.outgoingCall) && _callState.value.callMode == GrabMatchType.grabMatch && Navigator.currentPage == Route.RandomMatchLoading.route) {
            // In random matching on the loading page, only quick-match events are passed on, with
            // the id of the user who hung up; the branch returns without changing call state.
            val isQuickMatch = event.data["isQuickMatch"] as Boolean? ?: false
            if (isQuickMatch) {
                AppLogger.debug("onHangUp：callMode=grabMatch, outgoingCall")
                RandomCallManager.onRandomHangUp(
                    hangUserId = (event.data["fromUserId"] ?: "").toLongString()
                )
            }
            return
        } else {
            // 当前通话的 通道
            val channel = _callState.value.channel
            // 通道信息比对
            if (channel?.channelName != event.data["channelName"]) return
            // 重复挂断
            if (_callState.value.status == CallStatus.handUp) return
            // 记录原状态
            val originalStatus = _callState.value.status
            // Marked handUp first so that a repeated event for the same channel stops at the check
            // above.
            setCallStatus(CallStatus.handUp) // 标记事件已处理
            stopTimer()
            resetCallState()
            clearListeners()

            // Read before the next setCallStatus, because setting idle clears the channel.
            val channel2 = _callState.value.channel!!
            // A call that was in progress waits for its result; an unanswered call goes straight
            // to idle.
            setCallStatus(if (originalStatus == CallStatus.inCall) CallStatus.waitHandUpResult else CallStatus.idle)

            handleRemoteHangUp(originalStatus, channel2)
        }
    }

    // 接听
    fun onPickUp(event: SocketResponseEvent) {
        // Only a call we dialed can be answered by the other side.
        if (_callState.value.status != CallStatus.outgoingCall || event.data == null) {
            AppLogger.debug("onPickUp not outgoingCall return")
            return
        }
        AppScope.scope.launch {
            var delayTime: Long = 0
            if (_callState.value.callMode == GrabMatchType.grabMatch) {
                // In random matching the user who answered becomes the channel's toUserId, and
                // RandomCallManager returns how many milliseconds to wait before joining.
                event.data["fromUserId"]?.toLongString()?.let { id ->
                    _callState.value.channel?.toUserId = id
                    delayTime = RandomCallManager.updateChannelUser(id)
                }
            }

            AppLogger.debug("outgoing call answer")
            startInCall(delayTime)
        }
    }

    /**
     * Resets the dial count to 0 and cancels the timer. It may run on the timer's own thread from
     * inside run, which is allowed; the tick in progress still finishes.
     */
    fun stopTimer() {
        _callState.value.dialingDuration = 0
        if (_callState.value.dialingTimer != null) {
            _callState.value.dialingTimer?.cancel()
            _callState.value.dialingTimer = null
        }
    }

    /**
     * Hangs up only a ringing call (incoming or outgoing) that has a channel; a call in progress
     * is left alone.
     */
    fun endCallIfActive() {
        if (_callState.value.channel != null && (_callState.value.status == CallStatus.outgoingCall || _callState.value.status == CallStatus.incomingCall)) {
            hangUpLocal()
        }
    }

    /**
     * Runs the once-per-second dial timer. The first tick fires at once and increments before any
     * check, so a count of 10 arrives about 9 s after start and 30 about 29 s after start.
     */
    fun startTimer(showPreviewPage: Boolean = true) {
        // Because the timer is stopped first, each call restarts the count from zero.
        stopTimer() // Ensure any existing timer is stopped
        if (_callState.value.dialingTimer == null) {
            _callState.value.dialingTimer = Timer()
            _callState.value.dialingTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the Timer thread; runBlocking blocks that thread until the tick's
                    // work is done.
                    runBlocking {
                        _callState.value.dialingDuration += 1
                        // Example: tick 30 runs its timeout branch, and tick 31 stops the timer
                        // and resets the count to 0, so the when below matches nothing.
                        if (_callState.value.dialingDuration > 30) {
                            stopTimer()
                        }
                        AppLogger.debug("current mode：${_callState.value.callMode},duration :${_callState.value.dialingDuration}")
                        when (_callState.value.dialingDuration) {
                            10 -> {
                                // The 10-second hint is shown only for a normal outgoing call that
                                // shows the preview page.
                                if (_callState.value.callMode == GrabMatchType.normal && _callState.value.status == CallStatus.outgoingCall) {
                                    if (showPreviewPage) ToastHelper.showToast(R.string.DIALING_10_HIT_TEXT)
                                }
                            }

                            30 -> {
                                // 普通通话 30s无人接单
                                if (_callState.value.callMode == GrabMatchType.normal) {
                                    // In normal mode the timeout ends both outgoing and incoming
                                    // calls with CL_CALL_TIMEOUT, but only the caller sees the
                                    // toast. For an incoming call, handleHangUp then saves a
                                    // RejectedCall record.
                                    if (_callState.value.status == CallStatus.outgoingCall) {
                                        ToastHelper.showToast(R.string.DIALING_30_HIT_TEXT)
                                    }
                                    hangUpRemote(HandUpReason.CL_CALL_TIMEOUT, _callState.value.channel?.channelName ?: "", _callState.value.channel!!.let { if (UserManager.state.value.userInfo?.userId == it.fromUserId) it.toUserId else it.fromUserId })
                                }

                                // 随机列表 30s 无人接单
                                if (_callState.value.callMode == GrabMatchType.grabMatch) {
                                    // In random matching the timeout cancels the random call and
                                    // shows the miss dialog; hangUpRemote is not called on this
                                    // path.
                                    if (_callState.value.status == CallStatus.outgoingCall && Navigator.currentPage == Route.RandomMatchLoading.route) {
                                        // 取消
                                        RandomCallManager.cancelRandomCall()
                                        RandomCallManager.showRandomMissDialog()
                                        AppLogger.debug("current mode：${_callState.value.callMode},No host orders, end of call")
                                    }
                                }
                            }
                        }
                    }
                }
            }, 0, 1000) // Start immediately, repeat every 1 second
        }
    }

    /**
     * Joins an answered outgoing call after an optional delay in milliseconds. In random matching
     * it joins only if the random call is still active after the delay, and further matching is
     * turned off.
     */
    suspend fun startInCall(delayTime: Long) {
        if (_callState.value.channel == null) return
        // Delay in milliseconds
        if (delayTime > 0) delay(delayTime)
        if (_callState.value.callMode == GrabMatchType.grabMatch) {
            if (!RandomCallManager.isCallActive()) {
                AppLogger.debug("random startInCall forward return")
                return
            }
            RandomCallManager.setCanMatch(false)
        }
        // Joins the channel before stopping the timer and setting inCall.
        joinChannel()

        stopTimer()
        setCallStatus(CallStatus.inCall)
        updateCallUi()
    }

    // 远程挂断
    fun hangUpRemote(reason: Int, channelName: String, oppositeUserId: String, isLocal: Boolean = false) {
        // Requests a hang-up from the server. The status is marked handUp at once, and the outcome
        // is decided when the request returns. isLocal skips the ringtone and wake-lock changes
        // and keeps the CalveLin dialog open.
        if (_callState.value.status == CallStatus.idle) {
            // With no call left, only the UI is reset; the server is not called.
            resetCallState(isLocal)
            return
        }
        // A hang-up already in progress or finished makes repeated calls do nothing.
        if (_callState.value.status == CallStatus.handUp || _callState.value.status == CallStatus.waitHandUpResult) {
            return
        }
        // 记录原状态
        val originalStatus = _callState.value.status
        setCallStatus(CallStatus.handUp, isLocal)
        AppScope.scope.launch {
            try {
                val result = ApiService.apiService.hangUp(
                    data = VideoCallHangUpParam(
                        channelName = channelName,
                        handUpReason = reason,
                        oppositeUserId = oppositeUserId
                    )
                )
                // The snack bar closes and navigation resets whether or not the server accepted
                // the request.
                clearListeners()
                resetCallState(isLocal)
                if (result == true) {
                    stopTimer()
                    // Read before the status change, because setting idle clears the channel.
                    val channel = _callState.value.channel
                    // A call that was in progress waits for its result; any other call goes to
                    // idle.
                    setCallStatus(
                        if (originalStatus == CallStatus.inCall) CallStatus.waitHandUpResult else CallStatus.idle, isLocal
                    )
                    // 刷新金币
                    AppScope.scope.launch(Dispatchers.IO) {
                        UserManager.fetchCoins()
                    }
                    handleHangUp(reason, originalStatus, channel)
                } else {
                    // When the server refuses, the original status comes back and the user is
                    // asked to retry.
                    setCallStatus(originalStatus, isLocal)
                    ToastHelper.showToast(R.string.hand_up_fail_try_again)
                }
            } catch (e: Exception) {
                // On an exception the status is restored without a toast.
                setCallStatus(originalStatus, isLocal)
                LoadingController.hide()
                AppLogger.warn(e.toString())
            }
        }
    }

    /**
     * Saves logs and reports after a hang-up this side started, chosen by originalStatus and
     * reason. Only a call that was in progress goes on to onCallEnded.
     */
    private suspend fun handleHangUp(reason: Int, originalStatus: CallStatus, channel: CallChannel?) {
        AppLogger.debug("handUpBackend: $originalStatus")
        // NORMAL, NO_COINS and the three exception reasons count as a normal hang-up;
        // CL_CALL_TIMEOUT does not.
        val isNormal = listOf(
            HandUpReason.NORMAL, HandUpReason.NO_COINS,
            HandUpReason.CL_EXCEPTION, HandUpReason.NET_EXCEPTION,
            HandUpReason.SER_EXCEPTION
        ).contains(reason)
        if (isNormal) {
            // 上报 操作记录
            EventLogger.logToServer(
                listOf(
                    mapOf(
                        "channelName" to channel?.channelName.orEmpty(), "action" to "hangup",
                        "ext" to "chatting", "ext2" to "主动挂断", "tm" to System.currentTimeMillis()
                    )
                ),
                subType = "livecall"
            )
        }

        when (originalStatus) {
            CallStatus.outgoingCall -> {
                // 需要记录下来
                if (isNormal || reason == HandUpReason.CL_CALL_TIMEOUT) {
                    // Example: CL_CALL_TIMEOUT on an outgoing call is not normal, so it saves an
                    // UnAnsweredCall record and reports "time_out". Other reasons outside the list
                    // save no record.
                    val usCallType = if (isNormal) CallType.CancelledCall else CallType.UnAnsweredCall
                    saveCallLog(
                        type = usCallType,
                        usCallChannel = channel
                    )
                }

                EventLogger.logToServer(
                    listOf(
                        mapOf(
                            "channelName" to (channel?.channelName ?: CallChannel.notNormalChannel), "action" to "hangup",
                            "ext" to "calling", "ext2" to if (isNormal) "hangup_button" else "time_out",
                            "tm" to System.currentTimeMillis()
                        )
                    ),
                    subType = "livecall"
                )
            }

            CallStatus.incomingCall -> {
                // A declined incoming call is logged as RejectedCall for every reason.
                saveCallLog(
                    type = CallType.RejectedCall,
                    usCallChannel = channel
                )
            }

            CallStatus.inCall -> {
                AppLogger.debug("Is a rechargeable user" + UserManager.state.value.userInfo!!.isRecharge)
                AppLogger.debug("Whether or not a call was hung up => true")

                EventLogger.logToServer(
                    listOf(
                        mapOf(
                            "channelName" to (channel?.channelName ?: CallChannel.notNormalChannel), "action" to "exit",
                            "ext" to "chatting", "tm" to System.currentTimeMillis()
                        )
                    ),
                    subType = "livecall"
                )

                AppLogger.debug("current channel info => ${if (channel != null) channel.toJson2() else null}")

                // The evaluate prompt is shown before onCallEnded here, whereas handleRemoteHangUp
                // shows it after.
                if (!CoinRechargeViewModel2.state.value.showRechargeDialog) {
                    CoinRechargeViewModel2.showEvaluate()
                }
                if (channel != null) {
                    onCallEnded(reason, channel)
                }
            }

            else -> {}
        }
    }

    // 本地主动挂断
    fun hangUpLocal(isLocal: Boolean = false) {
        // Ends the current call with NORMAL. A channel and user info must be set, because both are
        // dereferenced with !!.
        val channel = _callState.value.channel!!
        val isUser = UserManager.state.value.userInfo!!.userId == channel.fromUserId
        hangUpRemote(HandUpReason.NORMAL, _callState.value.channel?.channelName ?: "", if (isUser) channel.toUserId else channel.fromUserId, isLocal)
    }

    /**
     * Reports a successful channel create as two events, "enter" and "call_resp" with "ok".
     */
    fun reportCallEnter(channelName: String) {
        EventLogger.logToServer(
            listOf(
                mapOf(
                    "channelName" to channelName, "action" to "enter",
                    "ext" to "calling", "tm" to System.currentTimeMillis()
                )
            ),
            subType = "livecall"
        )
        // 上报 呼叫成功
        EventLogger.logToServer(
            listOf(
                mapOf(
                    "channelName" to channelName, "action" to "call_resp",
                    "ext" to "ok", "tm" to System.currentTimeMillis()
                )
            ),
            subType = "livecall"
        )
    }

    /**
     * Reports a failed call as a call_resp error event, using e.toString() as the detail.
     */
    fun reportCallError(e: Any) {
        // 上报 呼叫错误
        EventLogger.logToServer(
            listOf(
                mapOf(
                    "channelName" to "", "action" to "call_resp",
                    "ext" to "error", "ext2" to e.toString(), "tm" to System.currentTimeMillis()
                )
            ),
            subType = "livecall"
        )
    }
}
