/*
 * Keeps a web page's URL and title from the navigation arguments, plus a coin flag for the screen;
 * the URL is decoded as UTF-8, and a missing title shows as empty.
 */
package com.lanrezo.ui.pages.webview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLDecoder
import javax.inject.Inject
import viewmodel.EventViewModel

@StabilityInferred(parameters = 0)
@HiltViewModel
class WebViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : EventViewModel() {
    val url = URLDecoder.decode(savedStateHandle.get<String>("url"), "UTF-8")
    val title = savedStateHandle.get<String>("title")
    val titleState: MutableState<String> = mutableStateOf(title ?: "")
    val coinState: MutableState<Boolean> = mutableStateOf(false)

    init {
        observeEvents {
            if (it.name == "EVENT_REFRESH_GAME_COIN") {
                // Flipped rather than set, so each refresh event changes the value and observers
                // see it.
                coinState.value = !coinState.value
            }
        }
    }
}
