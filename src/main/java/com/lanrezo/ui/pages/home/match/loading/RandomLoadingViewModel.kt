package com.lanrezo.ui.pages.home.match.loading

import app.route.Navigator
import support.appLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import session.SessionManager
import viewmodel.EventViewModel

@HiltViewModel
class RandomLoadingViewModel @Inject constructor() : EventViewModel() {
    init {
        // Matching starts as soon as this view model is created, before any screen action.
        SessionManager.startMatching()
        observeEvents {
            // Only random tip events are handled; their value is cast to String and fails if it is
            // anything else.
            if (it.name == "EVENT_RANDOM_TIP") {
                SessionManager.showRandomTip(it.value as String)
            }
        }
    }

    fun stopMatching() {
        SessionManager.stopMatching()
        Navigator.navigateHome()
    }

    fun getMatchState() = SessionManager.getMatchState()

    override fun onCleared() {
        appLogger().e("RandomLoadingViewModel,onCleared")
    }
}
