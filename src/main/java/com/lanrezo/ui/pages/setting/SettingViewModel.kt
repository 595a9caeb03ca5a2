package com.lanrezo.ui.pages.setting

import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import app.api.ApiService
import app.user.LoadingController
import app.user.UserManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import storage.PreferenceStore
import viewmodel.EventViewModel

data class SettingState(val autoTranslate: Boolean, val dndCallEnabled: Boolean, val dndMessageEnabled: Boolean)

/** Settings: auto-translate (stored locally), do-not-disturb for calls and messages (server), logout and account deletion. */
@HiltViewModel
class SettingViewModel @Inject constructor() : EventViewModel() {
    private val state = MutableStateFlow(
        SettingState(
            PreferenceStore.getBoolean("SETTING_AUTO_TRANSLATE"),
            UserManager.userInfo()?.isSwitchNotDisturbCall == true,
            UserManager.userInfo()?.isSwitchNotDisturbIm == true
        )
    )

    fun uiState(): StateFlow<SettingState> = state

    fun setAutoTranslate(enabled: Boolean) {
        PreferenceStore.putBoolean("SETTING_AUTO_TRANSLATE", enabled)
        state.update { it.copy(autoTranslate = enabled) }
    }

    fun setDndCall(enabled: Boolean) = switchNotDisturb("isSwitchNotDisturbCall", enabled)

    fun setDndMessage(enabled: Boolean) = switchNotDisturb("isSwitchNotDisturbIm", enabled)

    private fun switchNotDisturb(key: String, enabled: Boolean) {
        viewModelScope.launch {
            try {
                LoadingController.show()
                if (ApiService.apiService.switchNotDisturb(data = mapOf(key to enabled))) {
                    val info = UserManager.userInfo()
                    if (key == "isSwitchNotDisturbCall") {
                        UserManager.setUserInfo(info?.copy(isSwitchNotDisturbCall = enabled))
                        state.update { it.copy(dndCallEnabled = enabled) }
                    } else {
                        UserManager.setUserInfo(info?.copy(isSwitchNotDisturbIm = enabled))
                        state.update { it.copy(dndMessageEnabled = enabled) }
                    }
                } else ApiErrorUtil.showDefaultError()
            } catch (e: Exception) {
                ApiErrorUtil.showError(e)
            } finally {
                LoadingController.hide()
            }
        }
    }

    fun logout() {
        viewModelScope.launch { UserManager.logout(byManual = true) }
    }

    fun deleteAccount() {
        viewModelScope.launch {
            try {
                LoadingController.show()
                val deleted = ApiService.apiService.deleteAccount()
                LoadingController.hide()
                if (deleted) UserManager.logout(byManual = false) else ApiErrorUtil.showDefaultError()
            } catch (e: Exception) {
                LoadingController.hide()
                ApiErrorUtil.showError(e)
            }
        }
    }
}
