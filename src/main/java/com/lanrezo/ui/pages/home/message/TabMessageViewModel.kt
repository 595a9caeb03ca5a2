/*
 * Keeps the messages tab's chosen page in the view model, so returning to the tab restores it.
 */
package com.lanrezo.ui.pages.home.message

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

// Messages tab: which of its pages (0 conversations, 1 calls, 2 followed) was shown last.
@HiltViewModel
class TabMessageViewModel @Inject constructor() : ViewModel() {
    /**
     * Compose state, so pages reading it recompose when it changes.
     */
    var selectedTab by mutableIntStateOf(0)
}
