/*
 * Backs the random-match loading screen by resetting RandomCallManager, passing hang-up user ids
 * from EVENT_RANDOM_TIP events to it, exposing its state, and cancelling the call before
 * navigating home.
 */
package com.lanrezo.ui.pages.home.match.loading

import app.route.Navigator
import app.support.AppLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import lb.RandomCallManager
import viewmodel.EventViewModel

@HiltViewModel
class RandomLoadingViewModel @Inject constructor() : EventViewModel() {
    init {
        RandomCallManager.reset()
        observeEvents {
            if (it.name == "EVENT_RANDOM_TIP") {
                // The cast throws if an EVENT_RANDOM_TIP event carries a non-String value.
                RandomCallManager.setHangUpUserId(it.value as String)
            }
        }
    }

    fun stopMatching() {
        RandomCallManager.cancelRandomCall()
        Navigator.navigateHome()
    }

    fun getMatchState() = RandomCallManager.getState()

    override fun onCleared() {
        AppLogger.error("RandomLoadingViewModel,onCleared")
    }
}
