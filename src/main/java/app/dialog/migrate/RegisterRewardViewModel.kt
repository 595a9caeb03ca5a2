/*
 * Screen logic for the register-reward dialog. On creation it logs, then, in viewModelScope, asks
 * PayChannelLogic to refresh the channels when the shared pay-channel state holds none.
 */
package app.dialog.migrate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.AppLogger
import app.user.PayChannelLogic
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class RegisterRewardViewModel @Inject constructor() : ViewModel() {
    init {
        AppLogger.debug("RegisterRewardViewModel init")
        viewModelScope.launch {
            getData()
            // Reload the pay channels when none are loaded yet
            val state = PayChannelLogic.getState()
            val result = state.value.coinPayChannelGetResult
            // A null result, a null list and an empty list all count as not loaded, so any of them
            // triggers the refresh.
            if (result?.channelList.isNullOrEmpty()) {
                PayChannelLogic.refreshChannel()
            }
        }
    }

    private fun getData() {
        AppLogger.debug("RegisterRewardViewModel::getData")
    }
}
