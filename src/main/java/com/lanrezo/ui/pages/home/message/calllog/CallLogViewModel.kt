/*
 * Loads call-log rows from Room on the IO dispatcher into a StateFlow for the call-log page, and
 * reloads them when a call-log event arrives.
 */
package com.lanrezo.ui.pages.home.message.calllog

import androidx.lifecycle.viewModelScope
import com.lanrezo.data.db.AppDatabase
import com.lanrezo.data.db.CallLog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viewmodel.EventViewModel

/**
 * isLoading starts true and becomes false after the first load completes.
 */
data class CallLogState(val callLogs: List<CallLog> = emptyList(), val isLoading: Boolean = true, val isRefreshing: Boolean = false)

// Call log tab: rows from the Room callLog table, reloaded when a call ends (EVENT_UPDATE_CALL_LOG).
@HiltViewModel
class CallLogViewModel @Inject constructor() : EventViewModel() {
    private val state = MutableStateFlow(CallLogState())
    /**
     * Read-only view of the private flow; only refresh writes to it.
     */
    val callState: StateFlow<CallLogState> = state

    init {
        refresh()
        observeEvents { if (it.name == "EVENT_UPDATE_CALL_LOG") refresh() }
    }

    fun refresh() {
        viewModelScope.launch {
            // Marked as refreshing only when rows are already shown; the very first load relies on
            // isLoading instead.
            state.update { it.copy(isRefreshing = it.callLogs.isNotEmpty()) }
            // Reading Room runs on the IO dispatcher, away from the main thread.
            val logs = withContext(Dispatchers.IO) { AppDatabase.getInstance().callLogDao().getLogs() }
            state.update { it.copy(callLogs = logs, isLoading = false, isRefreshing = false) }
        }
    }
}
