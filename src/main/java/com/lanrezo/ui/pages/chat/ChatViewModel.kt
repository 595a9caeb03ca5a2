package com.lanrezo.ui.pages.chat

import android.net.Uri
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.ui.lazylist.AppSettings
import app.ui.lazylist.CoinRechargeViewModel2
import app.chat.ChatState
import chatstate.InputTool
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.R
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.data.models.GiftItem
import com.lanrezo.data.models.GiveGiftItem
import com.lanrezo.data.models.UserInfo
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.NamedValue
import app.support.OnlineStatusMonitor
import app.support.ToastHelper
import app.support.UserFollowState
import common.getStringResource
import common.insertAt
import common.toJson
import config.AppConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import io.rong.imlib.IRongCoreEnum
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.user.CallStateHolder
import managers.ConversationManager
import app.user.MessageRepository
import app.user.RongCloudLogic
import app.user.UserManager
import apierror.ApiErrorUtil
import apierror.ApiException
import storage.CacheStore
import storage.SettingsStore
import tabmessage.ChatMessageItem

@HiltViewModel
class ChatViewModel @Inject constructor(private val savedStateHandle: SavedStateHandle): TranslateMessageViewModel (savedStateHandle){
    private var sendText = savedStateHandle.get<String>("sendText") ?: ""
    val currentUserId: String = AppConfig.currentUserId()

    private var observeJob: Job? = null
    val chatState: StateFlow<ChatState> = mutableChatState()

    private fun initAutoTranslate() {
        mutableChatState().update { currentState ->
            currentState.copy(
                isAutoTranslate = SettingsStore.getInstance().getBoolean("SETTING_AUTO_TRANSLATE"),
            )
        }
    }

    private suspend fun updateConversation(targetId: String, sentTime: Long): Boolean {
        val result = MessageRepository.clearUnreadStatus(targetId, sentTime)
        RongCloudLogic.updateStateSuspend()
        EventDispatcher.post(NamedValue.create("EVENT_UPDATE_CONVERSATION", targetId))
        return result
    }

    init {
        setTargetUserId(targetId())
        AppLogger.get().log("TabMeViewModel init")
        observeEvents { event ->
            if (event.name == "EVENT_RECEIVE_MESSAGE") {
                val message = event.value as Message
                if (message.targetId == chatTargetId()) {
                    onMessageSent(message to IRongCoreEnum.CoreErrorCode.SUCCESS, false)
                    toggleInputVisibility()
                    // clear unread messages
                    updateConversation(message.targetId, MessageRepository.getCurrentServerTime())
                }
            }
            val value = event.value
            if (event.name == "EVENT_REFRESH_USER_DETAIL_FOLLOW" && value is UserFollowState) {
                if (value.userId == chatTargetId()) {
                    followState().value = if (value.follow) 1 else 0
                    mutableChatState().update {
                        it.copy(
                            toUser =
                                it.toUser?.copy(
                                    follow = value.follow,
                                ),
                            )
                    }
                }
            }
        }
        viewModelScope.launch {
            launch { loadChatList() }
            launch { fetchUserDetail() }
        }
        // auto send a message if text has been passed from previous action.
        if(sendText != "ignore") {
            sendText(sendText)
        }

        initAutoTranslate()
    }

    private fun clearInput() {
        mutableChatState().update { currentState ->
            currentState.copy(
                inputContent = TextFieldValue(
                    text = "",
                    selection = TextRange.Zero,
                ),
            )
        }
    }

    private suspend fun loadStoredUserInfo() {
        try {
            val result = CacheStore.getString(userInfoCacheKey())
            if (!result.isNullOrEmpty()) {
                val userInfo = GsonUtils.fromJson(result, UserInfo::class.java)
                if (userInfo != null) {
                    applyUserInfo(userInfo, checkUserStatus = false)
                }
            }
        } catch (e: Exception) {
            AppLogger.get().logError("【GetData】The get Store error is $e")
        }
    }

    private suspend fun loadOnlineStatus() {
        try {
            val api = ApiService.instance()
            val data = api.getUserOnlineStatus(
                userId = targetId(),
            )
            if (data != null) {
                mutableChatState().update { currentState ->
                    currentState.copy(toUser = currentState.toUser?.copy(onlineStatus = data))
                }
            }
        } catch (e: ApiException) {
            AppLogger.get().logError("getOnlineUserStatusDataOfUserDet:: error is $e")
        } catch (e: Exception) {
            AppLogger.get().logError("getOnlineUserStatusDataOfUserDet:: error is $e")
        }
    }

    private suspend fun applyUserInfo(userInfo: UserInfo, checkUserStatus: Boolean) {
        blockState().value = if (userInfo.isBlock == true) 1 else 0
        followState().value = if (userInfo.isFriend == true) 1 else 0
        mutableChatState().update {
            it.copy(
                toUser = BaseSecondUserInfo.fromUserInfo(userInfo),
            )
        }
        if (checkUserStatus) {
            loadOnlineStatus()
            OnlineStatusMonitor.startMonitoring(listOf(userInfo.userId), false)
            observeOnlineStatus()
        }
    }

    private suspend fun fetchUserDetail() {
        loadStoredUserInfo()
        try {
            val api = ApiService.instance()
            val data = api.getUserInfo(
                userId = targetId(),
            )
            if (data != null) {
                applyUserInfo(data, checkUserStatus = true)
            }
        } catch (e: ApiException) {
            ApiErrorUtil.handleApiException(e)
        } catch (e: Exception) {
            ApiErrorUtil.handleException(e)
        }
    }

    private fun addMessageToList(message: ChatMessageItem) {
        AppLogger.get().log("send message attach")

        val currentMessages = chatState.value.historyMessageList

        val existingIndex = currentMessages.indexOfFirst { it.message.messageId == message.message.messageId }

        if (existingIndex > -1) {
            // Update existing message
            mutableChatState().value.historyMessageList[existingIndex] = message
        } else {
            // Add new message
            mutableChatState().value.historyMessageList.add(0, message)
        }

        toggleInputVisibility()
        viewModelScope.launch {
            ConversationManager.refreshConversation(message.message.targetId)
        }
    }

    private fun onMessageSent(
        pair: Pair<Message, IRongCoreEnum.CoreErrorCode>,
        fromEvent: Boolean = true,
    ) {
        val message: Message = pair.first
        val errorCode: IRongCoreEnum.CoreErrorCode = pair.second
        val index =
            if (message.messageId != 0) {
                mutableChatState().value.historyMessageList.indexOfFirst { it.message.messageId == message.messageId }
            } else {
                -1
            }

        if (index != -1) {
            AppLogger.get().log(
                "onMessageSent send replace:index:$index,status:${message.sentStatus}，CoreErrorCode: ${errorCode.value} messageId:${message.messageId}",
            )
            mutableChatState().value.historyMessageList.removeAt(index)
            mutableChatState().value.historyMessageList.add(index, ChatMessageItem(message))
        } else {
            mutableChatState().value.historyMessageList.add(0, ChatMessageItem(message))
        }

        if (fromEvent) {
            EventDispatcher.post(NamedValue.create("EVENT_UPDATE_CONVERSATION", chatTargetId()))
        }
    }

    private suspend fun loadChatList() {
        try {
            mutableChatState().update { it.copy(isLoading = true, isRefreshing = true) }

            AppLogger.get().log("start load chat list...")
            val conversations = MessageRepository.getHistoryMessages2(chatTargetId())
            val newList = conversations.map { ChatMessageItem(it) }
            AppLogger.get().log("end load chat list...")
            mutableChatState().update { it.copy(isLoading = false, isRefreshing = false) }

            if (conversations.isEmpty() || conversations.size < 20) {
                mutableChatState().update { it.copy(hasMore = false) }
            }

            if (conversations.isNotEmpty()) {
                mutableChatState().update { it.copy(historyMessageList = newList.toMutableStateList()) }

                // ✅ On clear le badge de ce chat spécifique
                updateConversation(chatTargetId(), MessageRepository.getCurrentServerTime())
            }
        } catch (e: Exception) {
            ApiErrorUtil.handleException(e)
        }
    }

    private fun observeOnlineStatus() {
        observeJob = OnlineStatusMonitor.events.onEach { status ->
            val currentUser = chatState.value.toUser ?: return@onEach
            if (status.containsKey(currentUser.userId)) {
                val statusStr = status[currentUser.userId].toString()
                if (statusStr != currentUser.onlineStatus) {
                    mutableChatState().update {
                        it.copy(
                            toUser = it.toUser!!.copy(onlineStatus = status[currentUser.userId].toString()),
                        )
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun toggleInputVisibility() {
        mutableChatState().value.isShowIMBalance = !mutableChatState().value.isShowIMBalance
    }

    // - Misc

    fun loadMoreMessages() {
        val count = mutableChatState().value.historyMessageList.size
        if (count > 0 && mutableChatState().value.hasMore) {
            viewModelScope.launch {
                mutableChatState().update { it.copy(isLoading = true) }
                // older messages are loaded starting from the last one in the list
                val messages = MessageRepository.getHistoryMessages2(
                    chatTargetId(),
                    mutableChatState().value.historyMessageList[count - 1].message.messageId,
                )
                val newList = messages.map { ChatMessageItem(it) }
                if (messages.isEmpty() || messages.size < 20) {
                    mutableChatState().update { it.copy(hasMore = false) }
                }
                mutableChatState().update { it.copy(isLoading = false) }
                if (messages.isNotEmpty()) {
                    mutableChatState().update {
                        val list = it.historyMessageList
                        list.addAll(newList)
                        it.copy(historyMessageList = list)
                    }
                }
            }
        }
    }

    fun onAlbumPicked(uri: Uri) {
        viewModelScope.launch {
            AppLogger.get().log("onAlbumResult:${uri.path}")
            sendImage(uri)
        }
    }

    fun onCameraCaptured(uri: Uri) {
        viewModelScope.launch {
            AppLogger.get().log("onCameraResult:${uri.path}")
            sendImage(uri)
        }
    }

    fun insertEmoji(emoji: String) {
        AppLogger.get().log("emoji picked: $emoji")
        val cursorPos = chatState.value.inputContent.selection.end
        val text = insertAt(chatState.value.inputContent.text, emoji, cursorPos)
        val newCursor = cursorPos + emoji.length

        mutableChatState().update { currentState ->
            currentState.copy(
                inputContent = TextFieldValue(
                    text = text,
                    selection = TextRange(newCursor)
                ),
            )
        }
    }

    // - Main interactions

    fun selectGift(currentSelectGift: GiftItem) {
        viewModelScope.launch {
            sendGift(currentSelectGift)
        }
    }
    private fun setCurrentGiveGift(item: GiveGiftItem?) {
        mutableChatState().update { currentState ->
            currentState.copy(currentGiveGift = item)
        }
    }

    private fun setSending(sending: Boolean) {
        if (chatState.value.isGiveGiftLoading != sending) {
            mutableChatState().update { currentState ->
                currentState.copy(isGiveGiftLoading = sending)
            }
        }
    }

    /** set lastGiveGiftTime */
    private fun setLastGiftTime(time: Long) {
        mutableChatState().update { currentState ->
            currentState.copy(lastGiveGiftTime = time)
        }
    }

    suspend fun sendGift(currentSelectGift: GiftItem): Boolean {
        try {
            if (chatState.value.isGiveGiftLoading) return false

            val currentGiveGift = chatState.value.currentGiveGift

            if (UserManager.getCoins() < currentSelectGift.coinPrice) {
                ToastHelper.show(R.string.COINS_NOT_ENOUGH_TOAST_TEXT)
                CoinRechargeViewModel2.showRecharge(AppSettings.current(), currentUserId)
                return false
            }

            setSending(true)
            setLastGiftTime(System.currentTimeMillis())

            if (currentGiveGift != null && currentGiveGift.code != currentSelectGift.code) {
                setCurrentGiveGift(null)
            }

            try {
                val api = ApiService.instance()
                val data = mapOf(
                    "giftCode" to currentSelectGift.code,
                    "num" to 1,
                    "recipientUserId" to chatTargetId(),
                )

                val response = api.giveUserGifts(
                    data = data,
                )
                if (response != null) {
                    UserManager.setCoins(response.coins)
                } else {
                    throw Exception("No data found")
                }
            } catch (e: ApiException) {
                ApiErrorUtil.handleApiException(e)
            } catch (e: Exception) {
                ApiErrorUtil.handleException(e)
            } finally {
                setSending(false)
            }

            setCurrentGiveGift(
                GiveGiftItem(
                    currentSelectGift.code,
                    currentSelectGift.coinPrice,
                    if (chatState.value.currentGiveGift == null) 1 else chatState.value.currentGiveGift!!.num + 1,
                    currentSelectGift.giftDesc,
                    currentSelectGift.iconPath,
                    currentSelectGift.iconThumbPath,
                    currentSelectGift.name,
                    currentSelectGift.sortNo,
                ),
            )

            chatState.value.giftSpecialEffectTimer?.cancel()
            chatState.value.giftSpecialEffectTimer = Timer()
            chatState.value.giftSpecialEffectTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    setCurrentGiveGift(null)
                }
            }, 5000)

            val giveGift = chatState.value.currentGiveGift!!
            val toUserNickName = chatState.value.toUser?.nickname ?: ""

            sendGiftMessage(giveGift, toUserNickName)

            AppLogger.get().log("sendGift success ,start show gift animation ~~")

            return true
        } catch (e: Exception) {
            AppLogger.get().log(e.toString())
            setSending(false)
            return false
        }
    }

    private fun sendGiftMessage(currentGiveGift: GiveGiftItem, toUserNickName: String) {
        viewModelScope.launch {
            // 案例: 礼物消息发送
            val content = mapOf(
                "giftUrl" to currentGiveGift.iconPath,
                "giftCode" to currentGiveGift.code,
                "fromUserName" to UserManager.getNickname(),
                "toUserName" to toUserNickName,
            )
            val params = mapOf("contentType" to "gift")
            val pair = MessageRepository.sendSingleJsonMessage(
                objectName = "gift", content = toJson(content), pushContent = toJson(params), targetId = chatTargetId(),
                onAdd = {
                    addMessageToList(ChatMessageItem(it))
                },
            )

            onMessageSent(pair)
        }
    }

    private fun sendMediaMessage(message: Message) {
        viewModelScope.launch {
            val pair = MessageRepository.sendMessage(message = message, onAdd = {
                addMessageToList(ChatMessageItem(it))
            })

            onMessageSent(pair)
        }
    }

    private fun sendChatMessage(message: Message) {
        viewModelScope.launch {
            val pair = MessageRepository.sendMessage2(
                message = message,
                onAdd = {
                    // reset input box
                    if (it.objectName == "RC:TxtMsg") {
                        clearInput()
                    }
                    addMessageToList(ChatMessageItem(it))
                },
            )

            onMessageSent(pair)
        }
    }

    private fun sendText(text: String) {
        val textMessage = TextMessage.obtain(text)
        val message = Message.obtain(chatTargetId(), Conversation.ConversationType.PRIVATE, textMessage)
        sendChatMessage(message)
    }

    private fun sendVoiceMessage(uri: Uri, duration: Int) {
        val voiceMessage = HQVoiceMessage.obtain(uri, duration)
        val message = Message.obtain(chatTargetId(), Conversation.ConversationType.PRIVATE, voiceMessage)

        sendMediaMessage(message)
    }

    fun onInputChanged(inputContent: TextFieldValue) {
        mutableChatState().update { currentState ->
            currentState.copy(
                inputContent = inputContent,
            )
        }
    }

    fun sendInputText() {
        if (chatState.value.inputContent.text.isEmpty()) {
            ToastHelper.show(getStringResource(R.string.please_input_message))
            return
        }
        sendText(chatState.value.inputContent.text)
    }

    fun startCall(calSource: Int? = null) {
        val callArguments = CallArguments(
            channelBroadcaster = ChannelBroadcaster.fromBaseSecondUserInfo(chatState.value.toUser!!),
            callType = CallTypeEnum.private_,
            calSource = calSource ?: 4,
        )
        CallStateHolder.startCall(callArguments)
    }

    fun onVoiceRecorded(uri: Uri, duration: Int) {
        viewModelScope.launch {
            sendVoiceMessage(uri, duration)
        }
    }

    fun resendMessage(message: ChatMessageItem) {
        if (message.message.objectName == "RC:TxtMsg") {
            sendChatMessage(message.message)
        } else {
            sendMediaMessage(message.message)
        }
    }

    fun sendImage(uri: Uri, isFull: Boolean = true) {
        val imageMessage = ImageMessage.obtain(uri, isFull)
        val message = Message.obtain(chatTargetId(), Conversation.ConversationType.PRIVATE, imageMessage)
        sendMediaMessage(message)
    }

    override fun onCleared() {
        observeJob?.cancel()
    }

    fun setInputTool(tools: InputTool) {
        val currentTool = chatState.value.toolStatus

        val newValue = if (currentTool == tools) {
            InputTool.Input
        } else {
            tools
        }

        mutableChatState().update { currentState ->
            currentState.copy(
                toolStatus = newValue,
            )
        }
    }

}
