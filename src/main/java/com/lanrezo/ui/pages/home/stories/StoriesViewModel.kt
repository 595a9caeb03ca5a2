/*
 * Exposes the repository's shared broadcaster-wall state and holds none of its own, so every
 * reader of getStories sees the same list. On creation it restores saved state, then starts an
 * initial story load in the view model scope. A reconnect event starts a reload only when that
 * list is still empty.
 */
package com.lanrezo.ui.pages.home.stories

import androidx.lifecycle.viewModelScope
import app.broadcaster.BroadcasterWallRepository
import app.broadcaster.BroadcasterWallState
import app.support.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import viewmodel.EventViewModel
import kotlinx.coroutines.launch

@HiltViewModel
class StoriesViewModel @Inject constructor(
) : EventViewModel() {

    init {
        AppLogger.info("TabMeViewModel init")
        // This runs synchronously before the load is launched, so any stored state is in place
        // first.
        BroadcasterWallRepository.restoreFromStore()
        viewModelScope.launch {
            BroadcasterWallRepository.loadStories()
        }
        observeEvents { event ->
            when {
                event.name == "EVENT_RECONNECT_SPLASH" -> {
                    // The value must be exactly true, so null or false is ignored, and the empty
                    // check keeps a reconnect from refetching stories that are already loaded.
                    if (event.value == true && getStories().value.broadcasterList.isEmpty()) reload()
                }
            }
        }

    }
    fun refresh() {
        BroadcasterWallRepository.fetchStories()
    }

    fun loadMore() {
        BroadcasterWallRepository.loadMoreStories()
    }

    fun reload() {
        BroadcasterWallRepository.fetchStories()
    }

    fun getStories(): MutableStateFlow<BroadcasterWallState> = BroadcasterWallRepository.stateHolder


}
