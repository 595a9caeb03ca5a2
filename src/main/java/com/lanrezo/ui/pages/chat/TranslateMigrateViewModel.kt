/*
 * Translates a migrate dialog's main text, download button and draft lists into English, with
 * progress tracked in messagesState. translate guards against repeat runs using the status type,
 * then marks the state as Translating and calls translateContents. translateContents stores each
 * result in translateMap as it arrives. The finally block chooses the final status by whether the
 * main text got a translation.
 */
package com.lanrezo.ui.pages.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.translate.TranslationRepository
import app.dialog.migrate.MigrateUser
import app.dialog.migrate.TranslateStatus
import app.support.AppLogger
import app.support.ToastHelper
import com.lanrezo.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
open class TranslateMigrateViewModel @Inject constructor(
) : ViewModel() {
    /**
     * Holds the status type, translateMap (original text to translation), and the source strings
     * that are translated.
     */
    val messagesState = MutableStateFlow(MigrateUser())
    private val language = "en"

    /**
     * The main content is translated first, then the download button, the coin drafts and the
     * invite drafts, one after another. The first null result stops the loop, and earlier entries
     * stay in the map. Identical strings share one map key.
     */
    private suspend fun translateContents(originMainContent: String) {
        val contents = listOf(originMainContent, messagesState.value.downloadButton) +
                messagesState.value.showCoinDraftList + messagesState.value.showInviteDraftList

        for (content in contents) {
            val translated = TranslationRepository.translateContent(
                originContent = content,
                languageCode = language
            )
            if (translated == null) return

            messagesState.update {
                it.copy(translateMap = it.translateMap + (content to translated))
            }
        }
    }

    fun translate(
        originMainContent: String
    ) {
        // Checked before launching, so an already translated dialog only shows a toast.
        if (messagesState.value.type == TranslateStatus.Translated) {
            ToastHelper.showToast(R.string.it_has_been_translated)
            return
        }

        viewModelScope.launch {
            // Checked inside the coroutine, so a run already in progress makes this call log a
            // message and exit.
            if (messagesState.value.type == TranslateStatus.Translating) {
                AppLogger.info("It's translating.")
                return@launch
            }

            try {
                messagesState.update { it.copy(type = TranslateStatus.Translating) }
                translateContents(originMainContent)
            } finally {
                // finally 保证无论成功或异常都会执行更新状态
                val hasTranslatedMainContent = messagesState.value.translateMap.let { map ->
                    map.isNotEmpty() &&
                            map.containsKey(originMainContent) &&
                            !map[originMainContent].isNullOrEmpty()
                }

                messagesState.update {
                    it.copy(
                        type = if (hasTranslatedMainContent) {
                            TranslateStatus.Translated
                        } else {
                            TranslateStatus.Idle
                        }
                    )
                }
            }
        }
    }
}
