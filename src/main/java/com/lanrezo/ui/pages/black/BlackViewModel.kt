/*
 * Keeps the blacklist screen's state in a StateFlow, loading the list from the server when created
 * and on each refresh. It also applies block status events from EventDispatcher to that list.
 * Blocking or unblocking goes through MessageRepository first and then calls the server only if
 * that step succeeded. After the server confirms, the list is updated and an event is posted that
 * this same view model also receives.
 */
package com.lanrezo.ui.pages.black

import app.support.NamedValue.Companion.withValue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import apierror.ApiException
import app.api.ApiService
import app.black.BlackState
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.NamedValue
import app.support.ToastHelper
import app.user.LoadingController
import app.user.MessageRepository
import com.lanrezo.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BlackViewModel @Inject constructor() : ViewModel() {

    /**
     * Only this class writes the state; the UI reads it through the read-only state property.
     */
    private val mutableState = MutableStateFlow(BlackState())
    val state: StateFlow<BlackState> = mutableState
    /**
     * Holds the event subscription so that onCleared can stop it.
     */
    private var job: Job? = null

    init {
        // The event subscription is started before the first load is requested.
        observeBlockEvents()
        refresh()
    }

    private fun fetchBlacklist() {
        viewModelScope.launch {
            try {
                mutableState.update { it.copy(isLoading = true, isRefreshing = true) }
                val response = ApiService.apiService.complainBlockList()
                // Every entry returned is marked isBlock = 1, since the server list holds only
                // blocked users; a null response gives an empty list.
                val list = response?.map { it.copy(isBlock = 1) }?.toList() ?: emptyList()
                mutableState.update { it.copy(blackList = list, isLoading = false, isRefreshing = false) }

            } catch (e: ApiException) {
                // On any failure the previous list is kept, and only the loading flags are reset
                // below.
                ApiErrorUtil.showApiError(e)
            } catch (e: Exception) {
                AppLogger.error(e.toString())
                ToastHelper.showToast(R.string.an_error_occurred)
            } finally {
                // Runs on success and on both error paths, so the spinner and pull-to-refresh
                // indicator are always cleared.
                mutableState.update { it.copy(isLoading = false, isRefreshing = false) }
            }
        }
    }

    // Applies block status changes broadcast as EVENT_BLOCK_STATUS to the list.
    private fun observeBlockEvents() {
        job = EventDispatcher.eventFlow.onEach { event ->
            if (event.name == "EVENT_BLOCK_STATUS") {

                // The event value is expected to be a Map with "userId" and "isBlock" keys, as
                // posted by setBlockStatus.
                val map = event.value as Map<*, *>
                val userId = map["userId"]
                val isBlock = map["isBlock"]
                if (userId != null && isBlock != null) {
                    // An isBlock of 0 drops every entry whose broadcasterId equals userId; any
                    // other value only rewrites isBlock on the matching entries. For example,
                    // {"userId" to "42", "isBlock" to 0} removes entry "42".
                    if (isBlock == 0) {
                        val updatedList = state.value.blackList.toMutableList()
                        updatedList.removeIf { it.broadcasterId == userId }
                        mutableState.update { it.copy(blackList = updatedList) }
                    } else {
                        mutableState.update { state ->
                            state.copy(
                                blackList = state.blackList.map { item ->
                                    if (item.broadcasterId == userId) {
                                        // A non-zero isBlock must be an Int for this cast to
                                        // succeed.
                                        item.copy(isBlock = isBlock as Int)
                                    } else {
                                        item
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * A status of 0 unblocks the user; any other value blocks them. The loading overlay is hidden
     * on every path, including early returns and exceptions.
     */
    fun setBlockStatus(userId: String, status: Int) {
        viewModelScope.launch {
            try {
                if (status == 0) {
                    LoadingController.show()
                    val success = MessageRepository.removeFromBlacklist2(userId)
                    if (!success) {
                        LoadingController.hide()
                        ToastHelper.showToast(R.string.unblock_fail)
                        // Ends the coroutine without calling the server when the local step fails.
                        return@launch
                    } else {
                        val requestBody = mapOf(
                            "blockUserId" to userId.toLong(),
                        )
                        val response =
                            ApiService.apiService.complainRemoveBlock(data = requestBody)
                        LoadingController.hide()
                        // A false or null response leaves the list unchanged and shows no toast.
                        if (response == true) {
                            val updatedList = state.value.blackList.toMutableList()
                            updatedList.removeIf { it.broadcasterId == userId }
                            mutableState.update { it.copy(blackList = updatedList) }
                            ToastHelper.showToast(R.string.unblock_successfully)
                            // This event also reaches observeBlockEvents here, where removing "42"
                            // again finds nothing, so the list stays the same.
                            val clonedMap = mapOf("userId" to userId, "isBlock" to 0)
                            EventDispatcher.post(
                                "EVENT_BLOCK_STATUS".withValue(clonedMap)
                            )
                        }
                    }
                } else {
                    LoadingController.show()
                    val success = MessageRepository.addToBlacklist2(userId)
                    if (!success) {
                        LoadingController.hide()
                        ToastHelper.showToast(R.string.block_fail)
                        return@launch
                    } else {
                        val requestBody = mapOf(
                            "broadcasterId" to userId.toLong(),
                            "complainCategory" to "Block",
                            "complainSub" to ""
                        )
                        val response =
                            ApiService.apiService.complainInsertRecord(data = requestBody)
                        LoadingController.hide()
                        if (response == true) {
                            // Blocking only marks entries already in the list; a user who is not
                            // listed is not added.
                            mutableState.update { state ->
                                state.copy(
                                    blackList = state.blackList.map { item ->
                                        if (item.broadcasterId == userId) {
                                            item.copy(isBlock = 1)
                                        } else {
                                            item
                                        }
                                    }
                                )
                            }
                            ToastHelper.showToast(R.string.block_successfully)
                            // The echoed event with isBlock 1 sets the same value again on the
                            // matching entries.
                            val clonedMap = mapOf("userId" to userId, "isBlock" to 1)
                            EventDispatcher.post(
                                "EVENT_BLOCK_STATUS".withValue(clonedMap)
                            )
                        }
                    }
                }
            } catch (e: ApiException) {
                // Both catch branches hide the overlay, because an exception can skip the hide
                // calls in the try block.
                LoadingController.hide()
                ApiErrorUtil.showApiError(e)
            } catch (e: Exception) {
                LoadingController.hide()
                ApiErrorUtil.showGenericError(e)
            }
        }
    }

    fun refresh() {
        fetchBlacklist()
    }

    override fun onCleared() {
        // Stops collecting block status events once the view model is cleared.
        job?.cancel()
    }
}
