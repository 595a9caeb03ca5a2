/*
 * Runs the match tab. On creation it loads the tip sentences and one random broadcaster for each
 * ring slot, then rotates the shown tip every 3 seconds for as long as the view model lives. Users
 * and their slot rectangles are appended in pairs, so matchUserList[i] is drawn at
 * matchRectList[i].
 */
package com.lanrezo.ui.pages.home.match

import androidx.compose.ui.Alignment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import match.TabMatchState
import match.TipRect

/** Match tab: a rotating tip from randomSentence, broadcasters around the ring, start of a random match. */
@HiltViewModel
class TabMatchViewModel @Inject constructor() : ViewModel() {
    val playback = MutableStateFlow(TabMatchState())
    /**
     * One TipRect per corner; the loop below fetches one broadcaster for each.
     */
    private val slots = listOf(
        TipRect(Alignment.TopStart, 10, 10, 50, 50), TipRect(Alignment.TopEnd, -10, 20, 40, 40),
        TipRect(Alignment.BottomStart, 20, -10, 40, 40), TipRect(Alignment.BottomEnd, -20, -20, 50, 50)
    )

    init {
        viewModelScope.launch {
            try {
                // Any failed fetch jumps to the catch and keeps the slots filled so far. For
                // example, if the third broadcaster fails, two users remain.
                val sentences = ApiService.apiService.randomSentence()
                playback.update { it.copy(sentences = sentences) }
                slots.forEach { rect ->
                    val user = ApiService.apiService.randomBroadcaster()
                    playback.value.matchUserList.add(user)
                    playback.value.matchRectList.add(rect)
                }
            } catch (e: Exception) {
                AppLogger.error("TabMatchViewModel::init", e)
            }
            var index = 0
            // The loop is skipped when no sentences loaded. Otherwise it runs until viewModelScope
            // is cancelled.
            while (playback.value.sentences.isNotEmpty()) {
                // index wraps by modulo: with 3 sentences the tips go 0, 1, 2, 0, and so on.
                playback.update { it.copy(showTip = it.sentences[index % it.sentences.size]) }
                index++
                delay(3000)
            }
        }
    }

    fun avatarSize(): Int = 300

    fun refreshMatch() {
        // This only opens the RandomMatchLoading route.
        Navigator.navigateTo(Route.RandomMatchLoading.route)
    }
}
