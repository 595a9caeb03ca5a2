/*
 * Translates single chat text messages on request and keeps the chat's message list in a
 * MutableStateFlow of ChatState for the UI. translateMessage runs in viewModelScope, filters
 * repeat requests for the same message id, then marks the message as translating, calls
 * TranslationRepository and writes the result back. Every change to a message goes through
 * updateMessage, which replaces the entry with the matching id. Message ids key both
 * lastRequestTimes and translatedResults.
 */
package com.lanrezo.ui.pages.chat

import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import app.chat.ChatState
import app.data.translate.TranslationRepository
import app.support.AppLogger
import com.lanrezo.data.models.BaseSecondUserInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import io.rong.message.TextMessage
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tabmessage.ChatMessageItem

@HiltViewModel
open class TranslateMessageViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : BaseViewModel() {
    val userId = savedStateHandle.get<String>("userId") ?: ""
    private val messages = MutableStateFlow(
        ChatState(
            toUser = BaseSecondUserInfo(
                userId = userId
            ),
        )
    )
    /**
     * Time in milliseconds of the last accepted translate request for each message id. It is used
     * only for the repeat-request window.
     */
    private val lastRequestTimes = HashMap<Int, Long>()
    /**
     * Successful translations keyed by message id. They are written here only after the repository
     * returns a non-null result.
     */
    val translatedResults = HashMap<Int, String>()

    fun getMessages(): MutableStateFlow<ChatState> = messages

    /**
     * Rebuilds historyMessageList, replacing the entry whose messageId matches. Null arguments
     * keep the entry's current values. Once the stored entry already has a translateResult,
     * isTranslating and translateError are forced to false.
     */
    private fun updateMessage(
        message: ChatMessageItem,
        isTranslating: Boolean? = null,
        translateResult: String? = null,
        translateError: Boolean? = null,
    ) {
        messages.update {
            it.copy(
                historyMessageList = it.historyMessageList.map { msg ->
                    if (msg.message.messageId == message.message.messageId) {
                        msg.copy(
                            translateResult = translateResult ?: msg.translateResult,
                            isTranslating = if (msg.translateResult.isNullOrEmpty()) (isTranslating
                                ?: msg.isTranslating) else false,
                            translateError = if (msg.translateResult.isNullOrEmpty()) (translateError
                                ?: msg.translateError) else false
                        )
                    } else {
                        msg
                    }
                }.toMutableStateList()
            )
        }
    }

    fun translateMessage(
        message: ChatMessageItem,
        showErrorToast: Boolean = true
    ) {
        viewModelScope.launch {
            // The message content must be a TextMessage with non-null content. Otherwise the cast
            // or the later !! throws, and this happens outside the try block.
            val content = (message.message.content as TextMessage).content
            val messageId = message.message.messageId  // 每条消息最好有唯一ID
            val now = System.currentTimeMillis()

            // 短时间重复请求拦截
            lastRequestTimes[messageId]?.let { lastTime ->
                if (now - lastTime <= 600L) {
                    delay(500L)
                    val targetLang = TranslationRepository.currentTargetLanguage()
                    val cached = TranslationRepository.getCachedTranslateContent(content!!, targetLang)
                    // message is the snapshot passed in, not the current list entry, so this
                    // checks what the caller saw.
                    if (cached != null && cached.translateResult.isNotEmpty() && message.translateResult.isNullOrEmpty()) {
                        updateMessage(message, translateResult = cached.translateResult)
                    }
                    return@launch
                }
            }
            lastRequestTimes[messageId] = now

            try {
                // This is also the snapshot's flag. A second call made with a stale copy can still
                // pass this check.
                if (!message.isTranslating) {
                    updateMessage(message, isTranslating = true)

                    val result = TranslationRepository.translateContent(
                        originContent = content!!,
                        languageCode = null,
                        isShowToast = showErrorToast
                    )
                    // 确保结果不为null，且消息当前没有翻译结果
                    if (result != null && message.translateResult.isNullOrEmpty()) {
                        translatedResults[messageId] = result
                        updateMessage(message, translateResult = result)
                    }
                } else {
                    AppLogger.info("It's translating.")
                }
            } catch (e: Throwable) {
                ApiErrorUtil.showError(e, showErrorToast)
            } finally {
                // Translating is cleared before the error is computed. The error check reads the
                // latest list entry, so translateError ends up true only when no translation was
                // stored.
                updateMessage(message, isTranslating = false)
                val latest = messages.value.historyMessageList.find { it.message.messageId == message.message.messageId }
                updateMessage(message, translateError = latest?.translateResult.isNullOrEmpty())
            }
        }
    }
}
