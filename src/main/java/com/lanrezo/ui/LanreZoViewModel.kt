/*
 * Hilt view model keeping a busy flag that only setBusy changes; startTimedBusy drives
 * CallProvider's pending state separately and never touches that flag.
 */
package com.lanrezo.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.support.AppLogger
import javax.inject.Inject
import app.user.CallProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class LanreZoViewModel @Inject constructor(): ViewModel()
{
    private var busy: Boolean = false

    init
    {
        AppLogger.debug("LanreZoViewModel::init")
    }

    fun isBusy(): Boolean {return busy}

    // Marks the provider pending, then flushes it after two seconds
    fun startTimedBusy()
    {
        // Tied to viewModelScope, so clearing the view model during the delay cancels the
        // coroutine and the flush never runs.
        viewModelScope.launch {
            CallProvider.setPending(true)
            delay(200* 10L)
            CallProvider.flush()
        }
    }

    fun setBusy(busy: Boolean)
    {
        this.busy = busy
    }
}
