/*
 * Runs the splash screen's startup load when created, again from loadSplash and on a reconnect
 * event, then navigates onward or flags a load error in uiState. initData checks the network, runs
 * the startup steps and decides from the user state. It calls onFinish after the offline branch,
 * after a finished load, and from both catch blocks. loadSplash wraps initData with the processing
 * flag, and skips it when the user info and the connection with a token are already in place.
 */
package com.lanrezo.ui.pages.splash

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import apierror.ApiException
import apierror.NetworkMonitor
import app.route.navigateAfterSplash
import app.splash.SplashState
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.ToastHelper
import manager.NetState
import manager.NetStateController
import app.user.RongCloudLogic
import app.user.UserManager
import app.userinit.AppScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
@HiltViewModel
class SplashViewModel @Inject constructor(

) : ViewModel() {


    /**
     * loadErrorState marks a failed load or a logged-in user without user info; processing is true
     * only while a loadSplash retry runs.
     */
    val uiState = MutableStateFlow(SplashState())

    /**
     * Keeps the event collector's job so onCleared can cancel it.
     */
    private var initJob: Job? = null

    init {
        observeReconnectEvents()
        // The first load passes NoOpAction because processing was never set for it.
        initData(NoOpAction)
    }


    private fun observeReconnectEvents() {
        // A reload happens only for EVENT_RECONNECT_SPLASH with value true, and loadSplash still
        // checks the network and the existing session first.
        initJob = EventDispatcher.eventFlow.onEach { event ->
            if (event.name == "EVENT_RECONNECT_SPLASH" && event.value == true) {
                loadSplash()
            }
        }.launchIn(viewModelScope)
    }


    private fun initData(onFinish: () -> Unit) {
        AppLogger.info(
            "闪屏页面初始化数据--------"
        )
        viewModelScope.launch {
            try {
                if (NetworkMonitor.isConnected()) {
                    AppScope.runStartupSteps()

                    AppLogger.info("闪屏页面初始数据完毕--------跳转")

                    val isLoginState = UserManager.state.value.isLogin
                    // A logged-in state with no user info counts as a failed load, so the screen
                    // stays put instead of navigating.
                    if (isLoginState && UserManager.state.value.userInfo == null) {
                        uiState.update { it.copy(loadErrorState = true) }
                    } else {
                        uiState.update { it.copy(loadErrorState = false) }
                        navigateAfterSplash()
                    }
                } else {
                    // Without a network, the network dialog shows "not connected"; the load runs
                    // again once it is back (EVENT_RECONNECT_SPLASH). loadErrorState is left as is.
                    NetStateController.state.value = NetState(visible = true, connected = false)
                }
                // For a loadSplash retry, this clears processing once the load has ended.
                onFinish()
            } catch (e: ApiException) {
                // ApiException is caught first so it goes through showApiError; any other
                // exception goes to showError, and both set loadErrorState.
                uiState.update { it.copy(loadErrorState = true) }
                AppLogger.error("SplashViewModel::initHandle::" + e.message)
                ApiErrorUtil.showApiError(e)
                onFinish()
            } catch (e: Exception) {
                uiState.update { it.copy(loadErrorState = true) }
                AppLogger.error("SplashViewModel::initHandle::" + e.message)
                ApiErrorUtil.showError(e)
                onFinish()
            }
        }
    }

    /**
     * Retry entry point, also used on reconnect: offline it only shows a toast; otherwise it sets
     * processing, and initData clears it when the load ends.
     */
    fun loadSplash() {
        if (!NetworkMonitor.isConnected()) {
            ToastHelper.showToast("Please check your network.")
            return
        }
        val rongCloud = RongCloudLogic
        // Nothing to reload when the user info is present and the connection is up with a token.
        if (UserManager.state.value.userInfo != null && rongCloud.isConnected && !(rongCloud.token.isNullOrEmpty())) return
        uiState.update { it.copy(processing = true) }
        initData {
            uiState.update { it.copy(processing = false) }
        }
    }

    /**
     * Cancels the event collector; loads launched in viewModelScope end with the scope itself.
     */
    override fun onCleared() {
        initJob?.cancel()
    }
}
