/*
 * Drives an FAQ-style customer-service chat. State starts from the stored customer-service info
 * and current user, and the fetched FAQ is then appended as a message. Asking a question appends
 * the user's question and, half a second later, a copy of the answer. The message list is mutated
 * in place, so flipping scrollToBottom is what makes the state flow emit a new value. Messages can
 * be rated or translated by index, and actions lead to the service chat, an in-app web view or an
 * external URL.
 */
package com.lanrezo.ui.pages.home.me.service

import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.route.Navigator
import app.route.Route
import app.support.PageUtil
import app.support.getStringResource
import app.ui.machineservice.MachineServiceState
import app.user.UserManager
import app.user.UserStateManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import analytics.track.EventLogger
import com.lanrezo.R
import com.lanrezo.data.models.FAQEvent
import com.lanrezo.data.models.FaqInfo
import com.lanrezo.data.models.FaqMessage
import com.lanrezo.data.models.socket.TranslateInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import viewmodel.EventViewModel

@HiltViewModel
class MachineServiceModel @Inject constructor() : EventViewModel() {
    private val _state=MutableStateFlow( MachineServiceState())
    init {
        _state.update {
            it.copy(
                serviceInfo = UserStateManager.getState.customerServiceInfo,
                meInfo = UserManager.userInfo()
            )
        }
        loadFaq()
    }

    private fun loadFaq(){
        viewModelScope.launch {
            val api =ApiService.apiService
            try {
                val faq=api.userFaqGet()
                // This appends to the live list without emitting a new state value, since
                // scrollToBottom is not toggled here.
                getState().value.messageList.add(
                    FaqMessage(
                        faq = faq,
                    )
                )
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation from being swallowed by the generic
                // catch below.
                throw e
            } catch (e: Exception) {
                // The FAQ list stays without the FAQ entry when the request cannot complete.
            }
        }
    }

    private fun toggleOpenState() {
        _state.update {
            it.copy(scrollToBottom = !it.scrollToBottom)
        }
    }

    /**
     * An eval of 1 is logged as helpful and any other value as not helpful. messageIndex must be
     * in range or the list access throws. isEval is set on the shared FaqInfo object, so raw sees
     * the change too.
     */
    fun rateFaqAnswer(eval:Int, messageIndex: Int) {
        val raw = _state.value.messageList[messageIndex]
        val faqInfo = raw.faqInfo
        val faqEvent= FAQEvent(event = "reply", question = faqInfo?.question?:"", isHelpful = eval==1)
        EventLogger.logFaqEvaluate(faqEvent)
        faqInfo?.isEval=eval
        // Removing and then inserting at the same index replaces the entry while keeping its
        // position.
        _state.value.messageList.removeAt(messageIndex)
        _state.value.messageList.add(messageIndex, raw.copy(faqInfo=faqInfo))
    }

    fun openServiceChat() {
        val strategy= UserStateManager.getState.strategyData
        // Nothing happens when strategy data or its service account id is null.
        strategy?.userServiceAccountId?.let {
            Navigator.navigateTo(Route.Chat.buildRoute(it))
        }
    }

    fun getState()=_state

    fun askQuestion(qa:FaqInfo){
        viewModelScope.launch {
            getState().value.messageList.add(
                FaqMessage(
                    type = 2, // question sent by the user
                    send = true,
                    text = qa.question
                )
            )
            toggleOpenState()
            delay(500)
            // qa.copy() keeps a later isEval change from reaching the caller's FaqInfo.
            getState().value.messageList.add(
                FaqMessage(
                    type = 1, // answer to the question
                    send = false,
                    faqInfo = qa.copy()
                )
            )
            toggleOpenState()
        }
    }

    /**
     * Type 1 ignores toUrl, type 2 opens the in-app web view, and type 3 opens the URL externally.
     * Any other value does nothing.
     */
    fun handleAction(handleType:Int,toUrl:String){
        when(handleType){
            1->{
                openServiceChat()
            }
            2->{
                Navigator.navigateTo(Route.WebView.buildRoute(toUrl))
            }
            3->{
                PageUtil.openUrl(toUrl)
            }
        }
    }


    fun translateMessage(index: Int, raw: FaqMessage) {
        viewModelScope.launch {
            val translate = raw.translateInfo ?: TranslateInfo("", false)
            var text = ""
            // For example, with type 0, content "Hi" and questions "A" and "" give "Hi\n\n\n A",
            // because empty questions are skipped.
            when (raw.type) {
                // FAQ content with its list of questions
                0 -> {
                    text = (raw.faq?.content ?: "") + "\n\n"
                    raw.faq?.faqInfoList?.forEach { qa ->
                        if (qa.question.isNullOrEmpty()==false){
                            text += "\n " + qa.question
                        }
                    }
                }
                // answer to a question
                1 -> {
                    val faqInfo = raw.faqInfo
                    text = faqInfo?.messageAnswer?.content ?: ""
                    // The example label is added only when there is an image to show.
                    if (faqInfo?.isViewExample == true && faqInfo.imageUrl != null) {
                        text += "\n\n " + getStringResource(R.string.view_example)
                    }
                }
                // question sent by the user
                2 -> {
                    text = raw.text ?: ""
                }
            }

            // Skipping here avoids an empty request and a second fetch while one is already
            // running for this message.
            if (text.isEmpty() || translate.isTranslating) {
                return@launch
            }
            getState().value.messageList[index]=raw.copy(translateInfo = translate.copy(isTranslating = true))
            val targetText = app.user.TextRepository.fetchText(text)
            // An empty translation falls back to the source text, and the flags mark the message
            // as translated and idle again.
            getState().value.messageList[index] = raw.copy(translateInfo = translate.copy(translateResult = targetText.ifEmpty { text }, isTranslating = false, hasTranslate = true))
        }
    }
}
