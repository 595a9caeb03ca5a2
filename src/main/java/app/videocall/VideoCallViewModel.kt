/*
 * Drives the state of a video call screen: it picks the peer user, loads their profile and the
 * rear camera offer, and turns socket events into chat messages, gift requests, a low-coins dialog
 * and a free-call countdown. All screen state lives in one StateFlow of VideoCallingState. The
 * setters copy that state to emit updates, while the timers are stored as mutable fields on the
 * current state value. Each java.util.Timer runs its task on a background thread and writes the
 * state back through the same setters. The init block starts the session, subscribes to events and
 * then starts loading on the app-wide scope, and onCleared tears it down.
 */
package app.videocall

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.chat.ToolStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.R
import com.lanrezo.data.models.GiftItem
import com.lanrezo.data.models.GiveGiftItem
import com.lanrezo.data.models.RearCameraConfigData
import com.lanrezo.data.models.UserInfo
import com.lanrezo.data.models.socket.SocketResponseEvent
import com.lanrezo.data.models.socket.VideoChatMessage
import com.lanrezo.data.models.socket.VideoChatMessageType
import com.lanrezo.ui.pages.chat.BaseViewModel
import app.api.ApiService
import app.ui.lazylist.CoinRechargeViewModel2
import app.support.AppLogger
import app.support.ToastHelper
import app.support.EventRefreshUserDetFollowModel
import app.support.insertAt
import app.support.toInt
import app.support.toJson2
import app.support.toLong
import app.support.toLongString
import config.AppConfig
import apierror.ApiErrorUtil
import apierror.ApiException
import app.user.ChannelSession
import analytics.track.EventLogger
import storage.PreferenceStore
import app.user.VoiceEngine
import app.user.UserManager
import app.user.LoadingController
import app.user.CallStatus
import app.user.GrabMatchType
import app.user.SocketManager
import app.user.CallStateHolder
import app.user.UserStateManager
import app.userinit.AppScope
import org.json.JSONObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Timer
import java.util.TimerTask

class VideoCallViewModel : BaseViewModel() {

    /**
     * Single source of truth for the screen. Nearly every change goes through update with copy, so
     * collectors see a new value each time.
     */
    private val _uiState = MutableStateFlow(VideoCallingState())
    val uiState: StateFlow<VideoCallingState> = _uiState
    /**
     * Read once when the view model is built, so a later change of the logged-in user is not
     * reflected here.
     */
    val currentUserId: String = UserManager.userId()

    /**
     * Written by onCleared and read by the retry loop in loadUserInfo, which runs in a coroutine
     * on AppScope, so the flag is volatile to make the write visible there.
     */
    @Volatile
    private var isCleared = false

    init {
        ChannelSession.ensureStarted()
        // The peer is the callee when this user started the call and the caller otherwise. With no
        // channel the id falls back to 0, giving the string "0" that startVideoCalling logs as an
        // error.
        runBlocking {
            val targetId = if (_uiState.value.isFromSelf) {
                _uiState.value.callChannel?.toUserId ?: 0
            } else {
                _uiState.value.callChannel?.fromUserId ?: 0
            }
            targetUserId = targetId.toString()
        }

        // Dispatches on the event name. The casts assume each named event carries a
        // SocketResponseEvent; the follow event uses a safe cast and is ignored when its value is
        // another type.
        observeEvents { event ->
            when (event.name) {
                "EVENT_SOCKET_ON_FREE_CALL_DURATION" -> {
                    handleFreeCallEvent(event.value as SocketResponseEvent)
                }

                "EVENT_SOCKET_ON_AVAILABLE_COINS" -> {
                    handleAvailableCoins(event.value as SocketResponseEvent)
                }

                "EVENT_REFRESH_USER_DETAIL_FOLLOW" -> {
                    (event.value as? EventRefreshUserDetFollowModel)?.let {
                        // Only follow changes for the current peer touch followState: 1 means
                        // followed, 0 means not.
                        if (it.userId == targetUserId) {
                            followState.value = if (it.follow) 1 else 0
                        }
                    }
                }

                "EVENT_RC_COMMAND_MESSAGE" -> {
                    handleChatEvent(event.value as SocketResponseEvent)
                }

                else -> {}
            }
        }
        // Launched on the app-wide scope rather than the view model's own scope, so loading is not
        // cancelled by clearing. The isCleared flag is what stops the retry loop.
        AppScope.scope.launch {
            startVideoCalling()
        }
    }

    private fun clearInput() {
        _uiState.update { it.copy(inputContent = TextFieldValue("")) }
    }

    /**
     * Logs an enter event for the channel and then loads data. Because loadUserInfo retries until
     * it succeeds, the rear camera config is only fetched after the peer's profile has loaded or
     * the screen is cleared.
     */
    private suspend fun startVideoCalling() {
        if (targetUserId == "0") {
            AppLogger.error("videoCallingLogic targetId is 0,please check channel if create suceess")
        }
        val trackerParams = mutableMapOf<String, Any>()
        // The non-null assertion means this throws inside the launched coroutine when the state
        // has no call channel.
        trackerParams["channelName"] = _uiState.value.callChannel!!.channelName
        trackerParams["action"] = "enter"
        trackerParams["ext"] = "chatting"
        trackerParams["tm"] = System.currentTimeMillis()
        EventLogger.logToServer(list = listOf(trackerParams), subType = "livecall")
        loadUserInfo()
        loadRearCameraConfig()
    }

    /**
     * Compares the coins pushed by the socket with the channel's per-unit price. When the coins
     * fall short it shows a dialog with a once-per-second countdown; when they are enough again it
     * hides any open dialog and resets it.
     */
    private fun handleAvailableCoins(socketEvent: SocketResponseEvent) {
        AppLogger.info("socket 金币下发：onAvailableCoins':${socketEvent.data} ")
        if (socketEvent.data == null) {
            return
        }
        // A missing coins key is read as 0, which is always below a positive unit price and so
        // opens the dialog.
        val availableCoins = (socketEvent.data?.run { this["coins"] ?: 0 } as Number).toInt()
        val callStateHolder = CallStateHolder
        val currentChannel = callStateHolder.callState.value.channel ?: return
        if (availableCoins < currentChannel.unitPrice) {
            // While the dialog is showing, further low-coin events are ignored, so a second
            // countdown timer is never started on top of the running one.
            if (_uiState.value.isShowGoldNotEnough) {
                return
            }
            if (_uiState.value.goldNotEnoughTimer != null) {
                _uiState.value.goldNotEnoughTimer?.cancel()
                _uiState.value.goldNotEnoughTimer = null
            }
            _uiState.value.goldNotEnoughTimer = Timer()
            val task = _uiState.value.goldNotEnoughTimer!!

            // The first tick runs at once, then every second. Starting from 60, ticks lower the
            // value to 0 over 60 seconds, and the next tick cancels the timer, resets the value to
            // 60 and hides the dialog.
            task.schedule(object : TimerTask() {
                override fun run() {
                    if (_uiState.value.goldNotEnoughCountdown == 0) {
                        _uiState.value.goldNotEnoughTimer?.cancel()
                        _uiState.value.goldNotEnoughTimer = null
                        setCountdownSeconds(60)
                        setCoinsDialogVisible(false)
                        return
                    }
                    val nextCountdown = _uiState.value.goldNotEnoughCountdown - 1
                    setCountdownSeconds(nextCountdown)
                }
            }, 0, 1000)
            setCoinsDialogVisible(true)
        } else {
            if (_uiState.value.isShowGoldNotEnough) {
                AppLogger.info("金币不足弹框已经隐藏！！")
                _uiState.value.goldNotEnoughTimer?.cancel()
                _uiState.value.goldNotEnoughTimer = null
                setCountdownSeconds(60)
                setCoinsDialogVisible(false)
            }
        }
    }

    /**
     * Handles socket commands that only matter during an active call. A gift request shows the
     * requested gift for 10 seconds, and a chat message is added unless it repeats a known
     * timestamp.
     */
    private fun handleChatEvent(socketEvent: SocketResponseEvent) {
        val statusHolder = CallStateHolder
        val currentStatus = statusHolder.callState.value.status

        when (socketEvent.command) {
            "onGiftAsk" -> {
                // Requests outside an active call or without data are dropped. Any earlier request
                // timer is cancelled so the new gift gets a full 10 seconds.
                if (currentStatus != CallStatus.inCall || socketEvent.data == null) return
                if (_uiState.value.askGiftTimer != null) {
                    _uiState.value.askGiftTimer?.cancel()
                    _uiState.value.askGiftTimer = null
                }

                // The content field holds a JSON string that Gson parses into a GiftItem. A
                // non-string content fails the cast and throws.
                setDisplayedGift(GsonUtils.fromJson(socketEvent.data?.run { this["content"] as String }, GiftItem::class.java))
                AppLogger.info("被主播索要礼物了 ${_uiState.value.currentAskGift?.toJson2()}")
                _uiState.value.askGiftTimer = Timer()
                val timerTask = _uiState.value.askGiftTimer!!

                // Runs once after 10 seconds and clears the requested gift only if one is still
                // shown, for example when it was not already cleared by a successful
                // requestGiftSend.
                timerTask.schedule(object : TimerTask() {
                    override fun run() {
                        if (_uiState.value.currentAskGift != null) {
                            setDisplayedGift(null)
                            _uiState.value.askGiftTimer?.cancel()
                            _uiState.value.askGiftTimer = null
                        }
                    }
                }, 10000)
            }

            "onChat" -> {
                if (currentStatus == CallStatus.inCall && socketEvent.data != null) {
                    val msgData = socketEvent.data
                    val chatMessage = VideoChatMessage(
                        fromUserId = msgData!!["fromUserId"].toLongString(),
                        toUserId = msgData["toUserId"].toLongString(),
                        content = msgData["content"].toString(),
                        timestamp = msgData["timestamp"].toLong(),
                        commandId = socketEvent.commandId,
                    )
                    val msgListCopy = _uiState.value.videoChatMessageList
                    for (item in msgListCopy) {
                        // Messages are treated as duplicates when their timestamps match exactly;
                        // the first match ends the handler without adding anything.
                        if (item?.timestamp == chatMessage.timestamp) return
                    }
                    addChatMessage(chatMessage)
                }
            }
        }
    }

    /**
     * Free-call countdown for grab-match channels. For any other call mode the event only hides a
     * countdown that is still showing.
     */
    private fun handleFreeCallEvent(socketEvent: SocketResponseEvent) {
        val statusHolder = CallStateHolder
        val currentChannel = statusHolder.callState.value.channel ?: return

        if (currentChannel.callMode == "grabMatch") {
            // If the countdown is already visible the event is ignored, so only one timer runs at
            // a time.
            if (_uiState.value.isShowRechargeAfter) {
                return
            }
            // With no data the duration defaults to 20 seconds. The countdown starts from this
            // duration.
            _uiState.value.rechargeAfterDuration = if (socketEvent.data == null) {
                20
            } else {
                val freeCallDuration = socketEvent.data!!["freeCallDuration"].toInt()
                freeCallDuration
            }
            setFreeCallCountdown(_uiState.value.rechargeAfterDuration)
            _uiState.value.rechargeAfterTimer = Timer()
            val timerTask = _uiState.value.rechargeAfterTimer!!
            // Unlike the coins timer, the first tick waits one second. With a duration of 20,
            // ticks at 1 to 20 seconds count down to 0, and the tick at 21 seconds resets the
            // value to 20 and hides the view.
            timerTask.schedule(object : TimerTask() {
                override fun run() {
                    if (_uiState.value.rechargeAfterCountdown == 0) {
                        _uiState.value.rechargeAfterTimer?.cancel()
                        _uiState.value.rechargeAfterTimer = null
                        setFreeCallCountdown(_uiState.value.rechargeAfterDuration)
                        setFreeCallActive(false)
                        return
                    }
                    setFreeCallCountdown(_uiState.value.rechargeAfterCountdown - 1)
                }
            }, 1000, 1000)

            setFreeCallActive(true)
        } else {
            if (_uiState.value.isShowRechargeAfter) {
                AppLogger.info("金币不足弹框已经隐藏！！")
                _uiState.value.rechargeAfterTimer?.cancel()
                _uiState.value.rechargeAfterTimer = null
                setFreeCallCountdown(_uiState.value.rechargeAfterDuration)
                setFreeCallActive(false)
            }
        }
    }

    /**
     * Sends the chosen gift in answer to a request; the requested gift is cleared only when
     * sending succeeds.
     */
    fun requestGiftSend(gift: GiftItem) {
        AppScope.scope.launch {
            setPendingGift(gift)
            if (sendGift()) {
                setDisplayedGift(null)
            }
        }
    }

    /**
     * Sends a gift picked from the panel, then clears the selection whatever the result.
     */
    fun previewGiftSend(gift: GiftItem) {
        AppScope.scope.launch {
            setPendingGift(gift)
            sendGift()
            setPendingGift(null)
        }
    }

    /**
     * Returns true only when the gift API call succeeds. It stops early while a send is in flight,
     * when nothing is selected, or when the local coin balance is below the gift price; in the
     * last case it opens the recharge dialog.
     */
    private suspend fun sendGift(): Boolean {
        try {
            if (_uiState.value.isGiveGiftLoading) return false

            val selectedGift = _uiState.value.currentSelectGift
            val displayedGift = _uiState.value.currentGiveGift

            if (selectedGift == null) {
                ToastHelper.showToast(R.string.VIDEO_CALL_PAGE_SEND_GIFT_NOT_SELECTED_TEXT)
                return false
            }
            if (UserManager.availableCoins() < selectedGift.coinPrice) {
                ToastHelper.showToast(R.string.COINS_NOT_ENOUGH_TOAST_TEXT)
                CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
                return false
            }
            setSending(true)
            setLastGiftTime(System.currentTimeMillis())

            // A gift with a different code ends the current combo. Clearing the shown gift makes
            // the count below restart at 1.
            if (displayedGift != null && displayedGift.code != selectedGift.code) {
                setSendingGift(null)
            }
            setPendingGift(null)
            // API failures are shown to the user here but are not rethrown. When the request
            // fails, false is returned and the combo count, chat notice and animation are skipped.
            try {
                val result = ApiService.apiService.giveUserGifts(
                    data = mapOf(
                        "giftCode" to selectedGift.code,
                        "num" to 1,
                        "recipientUserId" to _uiState.value.userInfo!!.userId,
                    )
                ) ?: throw Exception("No data found")
                // The balance from the server response replaces the local coin count.
                UserManager.setAvailableCoins(result.coins)
            } catch (e: ApiException) {
                ApiErrorUtil.showApiError(e)
                return false
            } catch (exception: Exception) {
                ApiErrorUtil.showError(exception)
                return false
            } finally {
                setSending(false)
            }
            // Builds the combo count: if the same gift is sent again while the previous one is
            // still shown (within its 5 second effect window), num goes from 1 to 2 and so on;
            // otherwise it starts at 1.
            setSendingGift(
                GiveGiftItem(
                    code = selectedGift.code,
                    coinPrice = selectedGift.coinPrice,
                    num = if (_uiState.value.currentGiveGift == null) 1 else _uiState.value.currentGiveGift!!.num + 1,
                    giftDesc = selectedGift.giftDesc,
                    iconPath = selectedGift.iconPath,
                    iconThumbPath = selectedGift.iconThumbPath,
                    name = selectedGift.name,
                    sortNo = selectedGift.sortNo,
                )
            )
            notifyGiftSent(_uiState.value.currentGiveGift!!)
            setGiftAnimating(true)
            // Each send restarts both timers: the notice hides after 3 seconds and the shown gift,
            // and with it the combo, clears after 5 seconds.
            if (_uiState.value.giveGiftNoticeTimer != null) {
                _uiState.value.giveGiftNoticeTimer?.cancel()
            }
            _uiState.value.giveGiftNoticeTimer = Timer()
            _uiState.value.giveGiftNoticeTimer?.schedule(object : TimerTask() {
                override fun run() {
                    setGiftAnimating(false)
                }
            }, 3000)
            if (_uiState.value.giftSpecialEffectTimer != null) {
                _uiState.value.giftSpecialEffectTimer?.cancel()
            }
            _uiState.value.giftSpecialEffectTimer = Timer()
            _uiState.value.giftSpecialEffectTimer?.schedule(object : TimerTask() {
                override fun run() {
                    setSendingGift(null)
                }
            }, 5000)
            AppLogger.info("sendGift success ,start show gift animation ~~")
            return true
        } catch (throwable: Exception) {
            AppLogger.info(throwable.toString())
            setSending(false)
            return false
        }
    }

    /**
     * Tells the peer about a sent gift over the socket and adds a gift-type entry to the local
     * chat list. The recipient is the callee when this user started the call, and the caller
     * otherwise.
     */
    private fun notifyGiftSent(gift: GiveGiftItem) {
        val recipientId = if (_uiState.value.isFromSelf) {
            _uiState.value.callChannel!!.toUserId
        } else {
            _uiState.value.callChannel!!.fromUserId
        }
        AppScope.scope.launch {
            // The result of this request is only logged; the socket message and chat entry do not
            // depend on it.
            val giftData = ApiService.apiService.giftUserCode(
                data = mapOf(
                    "userId" to UserManager.userId(),
                    "code" to gift.code,
                )
            )
            AppLogger.info("giftUserCode: ${giftData?.toJson2()}")
            val currentUserName = UserManager.state.value.userInfo!!.nickname
            // The gift code is wrapped in %# markers inside the text content sent to the peer.
            val message = "${currentUserName} send you a %#${gift.code}%#"
            val msgData = mapOf(
                "toUserId" to recipientId,
                "content" to message,
                "timestamp" to System.currentTimeMillis().toString(),
            )
            val socketMessage = JSONObject(msgData)
            SocketManager.emit(socketMessage)
            // The local entry carries the gift object and an empty text, with this user as sender.
            addChatMessage(
                VideoChatMessage(
                    fromUserId = if (_uiState.value.isFromSelf) {
                        _uiState.value.callChannel!!.fromUserId
                    } else {
                        _uiState.value.callChannel!!.toUserId
                    },
                    toUserId = if (_uiState.value.isFromSelf) {
                        _uiState.value.callChannel!!.toUserId
                    } else {
                        _uiState.value.callChannel!!.fromUserId
                    },
                    content = "",
                    timestamp = System.currentTimeMillis(),
                    type = VideoChatMessageType.gift,
                    gift = gift,
                )
            )
        }
    }

    private fun updateUserInfo(userInfo: UserInfo) {
        // The profile's friend flag sets followState, using the same 1 or 0 encoding as the follow
        // event.
        followState.value = if (userInfo.isFriend == true) 1 else 0
        _uiState.update {
            it.copy(userInfo = userInfo)
        }
    }

    private fun setSendingGift(gift: GiveGiftItem?) {
        _uiState.update { it.copy(currentGiveGift = gift) }
    }

    private fun setPendingGift(gift: GiftItem?) {
        _uiState.update { it.copy(currentSelectGift = gift) }
    }

    /**
     * Only writes when the value changes; sendGift uses this flag to refuse a second send while
     * one is in flight.
     */
    private fun setSending(sending: Boolean) {
        if (_uiState.value.isGiveGiftLoading != sending) {
            _uiState.update { it.copy(isGiveGiftLoading = sending) }
        }
    }

    private fun setLastGiftTime(value: Long) {
        _uiState.update { it.copy(lastGiveGiftTime = value) }
    }

    fun setCountdownSeconds(value: Int) {
        _uiState.update { it.copy(goldNotEnoughCountdown = value) }
    }

    /**
     * Persists the choice to preferences, but only when it differs from the current state.
     */
    fun setCameraSwitchClicked(value: Boolean) {
        if (_uiState.value.isClickedCameraSwitch != value) {
            _uiState.update { it.copy(isClickedCameraSwitch = value) }
            PreferenceStore.putBoolean("isClickedCameraSwitch", value)
        }
    }

    fun setGiftAnimating(value: Boolean) {
        _uiState.update { it.copy(isShowGiftNotice = value) }
    }

    fun setCoinsDialogVisible(value: Boolean) {
        if (_uiState.value.isShowGoldNotEnough != value) {
            _uiState.update { it.copy(isShowGoldNotEnough = value) }
        }
    }

    fun setChatListVisible(value: Boolean) {
        _uiState.update { it.copy(isShowPublicMessage = value) }
    }

    fun setFreeCallActive(value: Boolean) {
        if (_uiState.value.isShowRechargeAfter != value) {
            _uiState.update { it.copy(isShowRechargeAfter = value) }
        }
    }

    fun setRearCameraConfig(value: RearCameraConfigData?) {
        _uiState.update { it.copy(rearCameraConfigData = value) }
    }

    fun setFreeCallCountdown(value: Int) {
        _uiState.update { it.copy(rechargeAfterCountdown = value) }
    }

    fun setDisplayedGift(value: GiftItem?) {
        _uiState.update { it.copy(currentAskGift = value) }
    }

    /**
     * Choosing the tool that is already active toggles back to the plain input tool.
     */
    fun setInputTool(tools: ToolStatus) {
        val finalStatus = if (_uiState.value.toolStatus == tools) ToolStatus.Input else tools
        _uiState.update { it.copy(toolStatus = finalStatus) }
    }

    private fun addChatMessage(message: VideoChatMessage) {
        // A new list with the message at index 0, so the newest message comes first and a new
        // state is emitted. Flipping publicMessageScrollToBottom has no meaning of its own.
        _uiState.update { it.copy(videoChatMessageList = (listOf(message) + it.videoChatMessageList).toMutableList(), publicMessageScrollToBottom = !it.publicMessageScrollToBottom) }
        // Each new message shows the chat list and restarts its 5 second hide timer.
        setChatListVisible(true)
        scheduleChatHide()
    }

    /**
     * Fetches the rear camera offer only when the strategy config enables it. Any error, including
     * missing strategy data, is logged rather than thrown.
     */
    suspend fun loadRearCameraConfig() {
        try {
            val strategyConfig = UserStateManager.getState.strategyData!!
            if (!strategyConfig.isCallRearCamera) {
                return
            }
            val rearCameraData = ApiService.apiService.rearCameraConfig()
            setRearCameraConfig(rearCameraData)
        } catch (e: Exception) {
            AppLogger.error(e.toString())
        }
    }

    /**
     * Fetches the peer's profile and stores it in both the screen state and the call channel. A
     * null response ends the loop without updating anything.
     */
    suspend fun loadUserInfo() {
        while (!isCleared) {
            try {
                val userInfo = ApiService.apiService.getUserInfo(userId = targetUserId)
                if (userInfo != null) {
                    updateUserInfo(userInfo)
                    updateChannelUser(userInfo)
                    AppLogger.info("进入视频通话页面：获取用户信息：userInfo: ${userInfo.toJson2()}")
                }
                return
            } catch (e: Exception) {
                // Every failure retries after 1 second in a loop, until one call succeeds or the
                // screen is cleared.
                AppLogger.info("用户信息获取错误，重新获取 ：$e")
                delay(1000)
            }
        }
    }

    /**
     * Inserts the emoji at the selection end and moves the caret past it. With text "hi", the
     * caret at 2 and an emoji two UTF-16 units long, the caret lands at 4.
     */
    fun onEmojiPicked(emoji: String) {
        AppLogger.info("emoji picked: $emoji")
        val cursorIndex = _uiState.value.inputContent.selection.end
        val newText = _uiState.value.inputContent.text.insertAt(emoji, cursorIndex)
        val renew = cursorIndex + emoji.length
        _uiState.update {
            it.copy(
                inputContent = TextFieldValue(
                    text = newText,
                    selection = TextRange(renew)
                )
            )
        }
    }

    fun onInputChanged(inputContent: TextFieldValue) {
        _uiState.update { it.copy(inputContent = inputContent) }
    }

    /**
     * Pays to open the rear camera. It checks the balance against the offer price, calls the API
     * behind a loading indicator, refreshes the offer and then switches the engine's camera. It
     * returns the API result, or false on a null result, too few coins or any error.
     */
    suspend fun switchCamera(): Boolean {
        try {
            val userCoins = UserManager.availableCoins()
            // Throws when no offer has been loaded; the catch below turns that into false.
            val costCoins = _uiState.value.rearCameraConfigData!!.openCoins
            if (userCoins < costCoins) {
                ToastHelper.showToast(R.string.coins_not_enough)
                CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
                return false
            }
            LoadingController.show()
            val rearCameraResult = ApiService.apiService.rearCameraOpen()
            LoadingController.hide()
            if (rearCameraResult == null) return false
            loadRearCameraConfig()
            VoiceEngine.state.value.rtcEngine?.switchCamera()
            return rearCameraResult
        } catch (error: Exception) {
            AppLogger.error(error.toString())
            // Hides the loading indicator on failure as well, since the error may be thrown after
            // it was shown.
            LoadingController.hide()
            return false
        }
    }

    /**
     * Sends the typed text to the peer over the socket, adds the same text to the local list and
     * clears the input. It does nothing without a channel or with empty text.
     */
    fun sendChatMessage() {
        if (_uiState.value.callChannel == null) {
            AppLogger.error("currentChannel,please check ~~")
            return
        }
        if (_uiState.value.inputContent.text.isEmpty()) return
        // Sender and receiver swap depending on who started the call, so this user is always the
        // sender.
        val fromId = if (_uiState.value.isFromSelf) {
            _uiState.value.callChannel!!.fromUserId
        } else {
            _uiState.value.callChannel!!.toUserId
        }
        val toId = if (_uiState.value.isFromSelf) {
            _uiState.value.callChannel!!.toUserId
        } else {
            _uiState.value.callChannel!!.fromUserId
        }
        val messageContent = _uiState.value.inputContent.text
        val msgData = mapOf(
            "toUserId" to toId,
            "content" to messageContent,
            "timestamp" to System.currentTimeMillis().toString(),
        )
        val jsonMsg = JSONObject(msgData)
        SocketManager.emit(jsonMsg)
        AppLogger.info("socket 发送消息：$jsonMsg")
        addChatMessage(
            VideoChatMessage(
                fromUserId = fromId,
                toUserId = toId,
                content = messageContent,
                timestamp = System.currentTimeMillis(),
            )
        )
        clearInput()
    }

    /**
     * Restarts a single 5 second timer. Only the last call in a burst of messages decides when the
     * chat list hides.
     */
    fun scheduleChatHide() {
        if (_uiState.value.publicMessageTimer != null) {
            _uiState.value.publicMessageTimer?.cancel()
            _uiState.value.publicMessageTimer = null
        }

        _uiState.value.publicMessageTimer = Timer()
        _uiState.value.publicMessageTimer!!.schedule(
            object : java.util.TimerTask() {
                override fun run() {
                    setChatListVisible(false)
                    _uiState.value.publicMessageTimer?.cancel()
                    _uiState.value.publicMessageTimer = null
                }
            },
            5000
        )
    }

    /**
     * For grab-match calls, writes the peer's profile into a copy of the channel and emits it.
     * Other call modes leave the shared call state untouched.
     */
    fun updateChannelUser(userInfo: UserInfo) {
        val statusHolder = CallStateHolder
        if (statusHolder.callState.value.callMode == GrabMatchType.grabMatch) {
            statusHolder._callState.update {
                val updatedChannel = (it.channel?.copy())
                updatedChannel?.updateUserFromJson(userInfo)
                it.copy(channel = updatedChannel)
            }
        }
    }

    /**
     * Ends the retry loop in loadUserInfo, stops the channel session, leaves the RTC channel and
     * cancels the gift-request and chat-hide timers.
     */
    override fun onCleared() {
        super.onCleared()
        isCleared = true
        ChannelSession.stop()
        AppLogger.info("videoCalling leaveChannel~~~")
        VoiceEngine.state.value.rtcEngine?.leaveChannel()
        _uiState.value.askGiftTimer?.cancel()
        _uiState.value.askGiftTimer = null
        if (_uiState.value.publicMessageTimer != null) {
            _uiState.value.publicMessageTimer?.cancel()
            _uiState.value.publicMessageTimer = null
        }
    }
}
