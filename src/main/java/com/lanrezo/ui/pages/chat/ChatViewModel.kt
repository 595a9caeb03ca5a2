/*
 * Backs a one-to-one chat screen: it keeps a single ChatState flow, obtained from getMessages(),
 * that holds the message history, the text input, the partner's profile and online status, and the
 * state of gift sending. The init block wires everything up. It subscribes to app events, loads
 * history and profile in parallel, and may auto-send a text passed through SavedStateHandle. Text,
 * image, voice and gift sends all go through MessageRepository; an onAdd callback puts the pending
 * message in the list, and onMessageSent later swaps in the final result. Most list changes mutate
 * historyMessageList in place rather than copying state.
 */
package com.lanrezo.ui.pages.chat

import app.support.NamedValue.Companion.withValue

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
import app.chat.ToolStatus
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
import app.support.EventRefreshUserDetFollowModel
import app.support.getStringResource
import app.support.insertAt
import app.support.toJson2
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
import storage.PreferenceStore
import tabmessage.ChatMessageItem

@HiltViewModel
class ChatViewModel @Inject constructor(private val savedStateHandle: SavedStateHandle): TranslateMessageViewModel (savedStateHandle){
    /**
     * "ignore" marks a missing "sendText" argument; any other value, including an empty string, is
     * sent automatically when the chat opens.
     */
    private var sendText = savedStateHandle.get<String>("sendText") ?: "ignore"
    val currentUserId: String = UserManager.userId()

    private var observeJob: Job? = null
    /**
     * Declared above the init block, so it is assigned before init runs and sees the same flow
     * that every getMessages().update call writes.
     */
    val chatState: StateFlow<ChatState> = getMessages()

    private fun initAutoTranslate() {
        getMessages().update { currentState ->
            currentState.copy(
                isAutoTranslate = PreferenceStore.getBoolean("SETTING_AUTO_TRANSLATE"),
            )
        }
    }

    /**
     * Marks messages up to sentTime as read, then refreshes RongCloud state and broadcasts
     * EVENT_UPDATE_CONVERSATION so conversation lists update their badges. It returns the clear
     * result, and the refresh and broadcast happen whatever that result is.
     */
    private suspend fun updateConversation(targetId: String, sentTime: Long): Boolean {
        val result = MessageRepository.clearUnreadStatus(targetId, sentTime)
        RongCloudLogic.updateStateSuspend()
        EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
        return result
    }

    init {
        targetUserId = userId
        AppLogger.debug("TabMeViewModel init")
        // The handler can suspend, because it calls updateConversation. Incoming messages for
        // other targets are ignored, so only this chat's list grows.
        observeEvents { event ->
            if (event.name == "EVENT_RECEIVE_MESSAGE") {
                val message = event.value as Message
                if (message.targetId == targetUserId) {
                    // fromEvent is false, so onMessageSent posts no conversation event here;
                    // updateConversation below posts one after the unread state is cleared.
                    onMessageSent(message to IRongCoreEnum.CoreErrorCode.SUCCESS, false)
                    toggleInputVisibility()
                    // clear unread messages
                    updateConversation(message.targetId, MessageRepository.getCurrentServerTime())
                }
            }
            val value = event.value
            // The follow change is written both to followState and to toUser.followStatus, so both
            // stay in step with changes made on other screens.
            if (event.name == "EVENT_REFRESH_USER_DETAIL_FOLLOW" && value is EventRefreshUserDetFollowModel) {
                if (value.userId == targetUserId) {
                    followState.value = if (value.follow) 1 else 0
                    getMessages().update {
                        it.copy(
                            toUser =
                                it.toUser?.copy(
                                    followStatus = if (value.follow) 1 else 0,
                                ),
                            )
                    }
                }
            }
        }
        // History and profile load concurrently; neither waits for the other.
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
        getMessages().update { currentState ->
            currentState.copy(
                inputContent = TextFieldValue(
                    text = "",
                    selection = TextRange.Zero,
                ),
            )
        }
    }

    /**
     * Gives the screen a profile from the local cache before the network answers. checkUserStatus
     * is false, so online-status monitoring is never started from stale data. A parse failure is
     * only logged.
     */
    private suspend fun loadStoredUserInfo() {
        try {
            val result = PreferenceStore.getString(userCacheKey())
            if (!result.isNullOrEmpty()) {
                val userInfo = GsonUtils.fromJson(result, UserInfo::class.java)
                if (userInfo != null) {
                    applyUserInfo(userInfo, checkUserStatus = false)
                }
            }
        } catch (e: Exception) {
            AppLogger.error("【GetData】The get Store error is $e")
        }
    }

    /**
     * On success it writes only onlineStatus into the existing toUser. If toUser is still null,
     * the copy yields null and nothing changes.
     */
    private suspend fun loadOnlineStatus() {
        try {
            val api = ApiService.apiService
            val data = api.getUserOnlineStatus(
                userId = targetUserId,
            )
            if (data != null) {
                getMessages().update { currentState ->
                    currentState.copy(toUser = currentState.toUser?.copy(onlineStatus = data))
                }
            }
        } catch (e: ApiException) {
            AppLogger.error("getOnlineUserStatusDataOfUserDet:: error is $e")
        } catch (e: Exception) {
            AppLogger.error("getOnlineUserStatusDataOfUserDet:: error is $e")
        }
    }

    /**
     * Flags use 1/0: isBlock == true gives blockState 1, while null or false gives 0. When
     * checkUserStatus is true it fetches the current status once, registers the user with
     * OnlineStatusMonitor, and then follows its events.
     */
    private suspend fun applyUserInfo(userInfo: UserInfo, checkUserStatus: Boolean) {
        blockState.value = if (userInfo.isBlock == true) 1 else 0
        followState.value = if (userInfo.isFriend == true) 1 else 0
        getMessages().update {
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

    /**
     * The cache is read first and the network result then overwrites it. On a network error the
     * cached profile stays in place and the error is shown.
     */
    private suspend fun fetchUserDetail() {
        loadStoredUserInfo()
        try {
            val api = ApiService.apiService
            val data = api.getUserInfo(
                userId = targetUserId,
            )
            if (data != null) {
                applyUserInfo(data, checkUserStatus = true)
            }
        } catch (e: ApiException) {
            ApiErrorUtil.showError(e)
        } catch (e: Exception) {
            ApiErrorUtil.showError(e)
        }
    }

    /**
     * Called from the onAdd callbacks while a send is in progress. A message whose messageId
     * already exists is replaced in place; otherwise it is prepended, because index 0 is the
     * newest message.
     */
    private fun addMessageToList(message: ChatMessageItem) {
        AppLogger.debug("send message attach")

        val currentMessages = chatState.value.historyMessageList

        val existingIndex = currentMessages.indexOfFirst { it.message.messageId == message.message.messageId }

        if (existingIndex > -1) {
            // Update existing message
            getMessages().value.historyMessageList[existingIndex] = message
        } else {
            // Add new message
            getMessages().value.historyMessageList.add(0, message)
        }

        toggleInputVisibility()
        viewModelScope.launch {
            ConversationManager.refreshConversation(message.message.targetId)
        }
    }

    /**
     * Applies the final send result (or an incoming message). A messageId of 0 skips the lookup
     * and always prepends; otherwise the matching entry is replaced at the same position. For
     * example, a failed item at index 3 is removed and its new version is inserted back at index
     * 3.
     */
    private fun onMessageSent(
        pair: Pair<Message, IRongCoreEnum.CoreErrorCode>,
        fromEvent: Boolean = true,
    ) {
        val message: Message = pair.first
        val errorCode: IRongCoreEnum.CoreErrorCode = pair.second
        val index =
            if (message.messageId != 0) {
                getMessages().value.historyMessageList.indexOfFirst { it.message.messageId == message.messageId }
            } else {
                -1
            }

        if (index != -1) {
            AppLogger.debug(
                "onMessageSent send replace:index:$index,status:${message.sentStatus}，CoreErrorCode: ${errorCode.value} messageId:${message.messageId}",
            )
            // Remove-then-add keeps the item's position, so the list order does not jump when a
            // send status changes.
            getMessages().value.historyMessageList.removeAt(index)
            getMessages().value.historyMessageList.add(index, ChatMessageItem(message))
        } else {
            getMessages().value.historyMessageList.add(0, ChatMessageItem(message))
        }

        if (fromEvent) {
            EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetUserId))
        }
    }

    /**
     * Loads the first page of history and sets isLoading and isRefreshing around the fetch. Fewer
     * than 20 results, e.g. 12, means there is no older page, so hasMore becomes false. An empty
     * result leaves the existing list untouched and skips clearing unread status.
     */
    private suspend fun loadChatList() {
        try {
            getMessages().update { it.copy(isLoading = true, isRefreshing = true) }

            AppLogger.debug("start load chat list...")
            val conversations = MessageRepository.getHistoryMessages2(targetUserId)
            val newList = conversations.map { ChatMessageItem(it) }
            AppLogger.debug("end load chat list...")
            getMessages().update { it.copy(isLoading = false, isRefreshing = false) }

            if (conversations.isEmpty() || conversations.size < 20) {
                getMessages().update { it.copy(hasMore = false) }
            }

            if (conversations.isNotEmpty()) {
                // Replaces the whole list with a snapshot-aware copy; later in-place changes
                // elsewhere depend on this.
                getMessages().update { it.copy(historyMessageList = newList.toMutableStateList()) }

                // ✅ On clear le badge de ce chat spécifique
                updateConversation(targetUserId, MessageRepository.getCurrentServerTime())
            }
        } catch (e: Exception) {
            ApiErrorUtil.showError(e)
        }
    }

    private fun observeOnlineStatus() {
        // Each event is cast to a Map keyed by user id. The status value is compared as a string,
        // and state is updated only when it differs, which avoids needless emissions. Events that
        // arrive before toUser is set are skipped.
        observeJob = OnlineStatusMonitor.getEvents().onEach { status ->
            status as Map<*, *>
            val currentUser = chatState.value.toUser ?: return@onEach
            if (status.containsKey(currentUser.userId)) {
                val statusStr = status[currentUser.userId].toString()
                if (statusStr != currentUser.onlineStatus) {
                    getMessages().update {
                        it.copy(
                            toUser = it.toUser!!.copy(onlineStatus = status[currentUser.userId].toString()),
                        )
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun toggleInputVisibility() {
        // Flips isShowIMBalance on the current state object without emitting a new state; it is
        // called after every added or received message.
        getMessages().value.isShowIMBalance = !getMessages().value.isShowIMBalance
    }

    // - Misc

    fun loadMoreMessages() {
        // Paging anchors on the last item, which is the oldest message. With 40 items, item 39's
        // messageId is passed, so older messages come back and are appended at the end. Nothing
        // happens while the list is empty or hasMore is false.
        val count = getMessages().value.historyMessageList.size
        if (count > 0 && getMessages().value.hasMore) {
            viewModelScope.launch {
                getMessages().update { it.copy(isLoading = true) }
                // older messages are loaded starting from the last one in the list
                val messages = MessageRepository.getHistoryMessages2(
                    targetUserId,
                    getMessages().value.historyMessageList[count - 1].message.messageId,
                )
                val newList = messages.map { ChatMessageItem(it) }
                // The same 20-message page rule as loadChatList: a short page ends paging.
                if (messages.isEmpty() || messages.size < 20) {
                    getMessages().update { it.copy(hasMore = false) }
                }
                getMessages().update { it.copy(isLoading = false) }
                if (messages.isNotEmpty()) {
                    getMessages().update {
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
            AppLogger.debug("onAlbumResult:${uri.path}")
            sendImage(uri)
        }
    }

    fun onCameraCaptured(uri: Uri) {
        viewModelScope.launch {
            AppLogger.debug("onCameraResult:${uri.path}")
            sendImage(uri)
        }
    }

    fun insertEmoji(emoji: String) {
        AppLogger.debug("emoji picked: $emoji")
        // Inserts at the selection end and moves the cursor past the emoji. For example, text "hi"
        // with the cursor at 2 and an emoji of length 2 puts the cursor at 4.
        val cursorPos = chatState.value.inputContent.selection.end
        val text = chatState.value.inputContent.text.insertAt(emoji, cursorPos)
        val newCursor = cursorPos + emoji.length

        getMessages().update { currentState ->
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
        getMessages().update { currentState ->
            currentState.copy(currentGiveGift = item)
        }
    }

    /**
     * Writes only on a real change, so repeated calls with the same value emit nothing.
     */
    private fun setSending(sending: Boolean) {
        if (chatState.value.isGiveGiftLoading != sending) {
            getMessages().update { currentState ->
                currentState.copy(isGiveGiftLoading = sending)
            }
        }
    }

    /** set lastGiveGiftTime */
    private fun setLastGiftTime(time: Long) {
        getMessages().update { currentState ->
            currentState.copy(lastGiveGiftTime = time)
        }
    }

    /**
     * Returns true only after the gift API succeeds. An in-flight send blocks a new one through
     * isGiveGiftLoading. Too few coins shows a toast and the recharge dialog without calling the
     * API.
     */
    suspend fun sendGift(currentSelectGift: GiftItem): Boolean {
        try {
            if (chatState.value.isGiveGiftLoading) return false

            val currentGiveGift = chatState.value.currentGiveGift

            if (UserManager.availableCoins() < currentSelectGift.coinPrice) {
                ToastHelper.showToast(R.string.COINS_NOT_ENOUGH_TOAST_TEXT)
                CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
                return false
            }

            setSending(true)
            setLastGiftTime(System.currentTimeMillis())

            // Picking a different gift ends the current combo, so the counter below restarts at 1.
            if (currentGiveGift != null && currentGiveGift.code != currentSelectGift.code) {
                setCurrentGiveGift(null)
            }

            try {
                val api = ApiService.apiService
                val data = mapOf(
                    "giftCode" to currentSelectGift.code,
                    "num" to 1,
                    "recipientUserId" to targetUserId,
                )

                val response = api.giveUserGifts(
                    data = data,
                )
                // A null response is treated like an API failure: the error is shown and the
                // method returns false.
                if (response != null) {
                    UserManager.setAvailableCoins(response.coins)
                } else {
                    throw Exception("No data found")
                }
            } catch (e: ApiException) {
                ApiErrorUtil.showError(e)
                return false
            } catch (e: Exception) {
                ApiErrorUtil.showError(e)
                return false
            } finally {
                // Runs on success and on failure alike, so the loading flag never stays set after
                // the API call ends.
                setSending(false)
            }

            // Consecutive sends of the same gift raise num: 1, then 2, then 3, and so on, as long
            // as the 5-second timer has not cleared currentGiveGift in between.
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

            // Each successful send cancels the previous timer and starts a new one, so the combo
            // ends 5000 ms after the last send. The TimerTask runs on the Timer's own thread and
            // clears currentGiveGift through update.
            chatState.value.giftSpecialEffectTimer?.cancel()
            chatState.value.giftSpecialEffectTimer = Timer()
            chatState.value.giftSpecialEffectTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    setCurrentGiveGift(null)
                }
            }, 5000)

            // Reads the item just set above. A timer from an earlier send cannot clear it first,
            // because that timer was cancelled.
            val giveGift = chatState.value.currentGiveGift!!
            val toUserNickName = chatState.value.toUser?.nickname ?: ""

            sendGiftMessage(giveGift, toUserNickName)

            AppLogger.debug("sendGift success ,start show gift animation ~~")

            return true
        } catch (e: Exception) {
            AppLogger.debug(e.toString())
            setSending(false)
            return false
        }
    }

    /**
     * Sends the gift as a JSON custom message whose objectName is "gift". The pushContent carries
     * contentType "gift", and onAdd shows the item before the send completes.
     */
    private fun sendGiftMessage(currentGiveGift: GiveGiftItem, toUserNickName: String) {
        viewModelScope.launch {
            // 案例: 礼物消息发送
            val content = mapOf(
                "giftUrl" to currentGiveGift.iconPath,
                "giftCode" to currentGiveGift.code,
                "fromUserName" to UserManager.nickname(),
                "toUserName" to toUserNickName,
            )
            val params = mapOf("contentType" to "gift")
            val pair = MessageRepository.sendSingleJsonMessage(
                objectName = "gift", content = content.toJson2(), pushContent = params.toJson2(), targetId = targetUserId,
                onAdd = {
                    addMessageToList(ChatMessageItem(it))
                },
            )

            onMessageSent(pair)
        }
    }

    private fun sendMediaMessage(message: Message) {
        viewModelScope.launch {
            val pair = MessageRepository.sendMediaMessage(message = message, onAdd = {
                addMessageToList(ChatMessageItem(it))
            })

            onMessageSent(pair)
        }
    }

    /**
     * Text messages with objectName "RC:TxtMsg" clear the input box as soon as they are added to
     * the list, before the send result is known. A resent text therefore also clears whatever is
     * being typed.
     */
    private fun sendChatMessage(message: Message) {
        viewModelScope.launch {
            val pair = MessageRepository.sendMessage(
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
        val message = Message.obtain(targetUserId, Conversation.ConversationType.PRIVATE, textMessage)
        sendChatMessage(message)
    }

    private fun sendVoiceMessage(uri: Uri, duration: Int) {
        val voiceMessage = HQVoiceMessage.obtain(uri, duration)
        val message = Message.obtain(targetUserId, Conversation.ConversationType.PRIVATE, voiceMessage)

        sendMediaMessage(message)
    }

    fun onInputChanged(inputContent: TextFieldValue) {
        getMessages().update { currentState ->
            currentState.copy(
                inputContent = inputContent,
            )
        }
    }

    fun sendInputText() {
        // Only an empty string is rejected; whitespace such as "  " is still sent.
        if (chatState.value.inputContent.text.isEmpty()) {
            ToastHelper.showToast(getStringResource(R.string.please_input_message))
            return
        }
        sendText(chatState.value.inputContent.text)
    }

    /**
     * toUser must already be loaded, since it is read with !!. callSource falls back to 4 when no
     * value is passed.
     */
    fun startCall(calSource: Int? = null) {
        val callArguments = CallArguments(
            channelBroadcaster = ChannelBroadcaster.fromBaseSecondUserInfo(chatState.value.toUser!!),
            callType = CallTypeEnum.private_,
            callSource = calSource ?: 4,
        )
        CallStateHolder.startCall2(callArguments)
    }

    fun onVoiceRecorded(uri: Uri, duration: Int) {
        viewModelScope.launch {
            sendVoiceMessage(uri, duration)
        }
    }

    /**
     * Only "RC:TxtMsg" goes through the plain send path; every other type, such as images and
     * voice, is resent as media.
     */
    fun resendMessage(message: ChatMessageItem) {
        if (message.message.objectName == "RC:TxtMsg") {
            sendChatMessage(message.message)
        } else {
            sendMediaMessage(message.message)
        }
    }

    fun sendImage(uri: Uri, isFull: Boolean = true) {
        val imageMessage = ImageMessage.obtain(uri, isFull)
        val message = Message.obtain(targetUserId, Conversation.ConversationType.PRIVATE, imageMessage)
        sendMediaMessage(message)
    }

    override fun onCleared() {
        observeJob?.cancel()
    }

    fun setInputTool(tools: ToolStatus) {
        val currentTool = chatState.value.toolStatus

        // Choosing the tool that is already active returns to ToolStatus.Input. For example,
        // selecting the same tool twice closes it, while selecting a different tool switches
        // straight to it.
        val newValue = if (currentTool == tools) {
            ToolStatus.Input
        } else {
            tools
        }

        getMessages().update { currentState ->
            currentState.copy(
                toolStatus = newValue,
            )
        }
    }

}
