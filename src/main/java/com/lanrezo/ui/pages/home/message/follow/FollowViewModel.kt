/*
 * Pages the followed-users list and toggles follow on its rows, staying in step with follow
 * changes posted from other screens. refresh cancels any running load and restarts at page 1,
 * while loadMore continues from the current page. Both go through load, which fetches 20 rows,
 * replaces or appends them, advances page on success, and marks the end when a page comes back
 * short.
 */
package com.lanrezo.ui.pages.home.message.follow

import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import app.api.ApiService
import app.support.EventDispatcher
import app.support.EventRefreshUserDetFollowModel
import app.support.NamedValue.Companion.withValue
import com.lanrezo.data.models.Friend
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import viewmodel.EventViewModel

data class FollowState(val friends: List<Friend> = emptyList(), val isLoading: Boolean = true, val isRefreshing: Boolean = false, val isEnd: Boolean = false)

// Followed users tab: getFriendsListPage 20 a page; the row button toggles follow (addFriend / unFriend);
// a follow changed elsewhere (a profile, a chat) reloads the list.
@HiltViewModel
class FollowViewModel @Inject constructor() : EventViewModel() {
    private val mutableState = MutableStateFlow(FollowState())
    val state: StateFlow<FollowState> = mutableState
    /**
     * The next page to fetch. It advances only after a successful fetch, so the next loadMore
     * retries a failed page.
     */
    private var page = 1
    /**
     * refresh cancels this job so a page from the old listing cannot land after the reset.
     */
    private var loadJob: Job? = null

    init {
        refresh()
        // Reloads only when no row already shows the reported state. For example, an event for u1
        // with follow=true reloads when u1 is absent or shows isFollow=false.
        observeEvents { event ->
            val value = event.value
            // this page's own button has toggled its row already, so its event matches the list
            if (event.name == "EVENT_REFRESH_USER_DETAIL_FOLLOW" && value is EventRefreshUserDetFollowModel &&
                mutableState.value.friends.none { it.userId == value.userId && it.isFollow == value.follow }) refresh()
        }
    }

    fun refresh() {
        loadJob?.cancel()
        page = 1
        // isRefreshing is set only when rows are on screen.
        mutableState.update { it.copy(isRefreshing = it.friends.isNotEmpty()) }
        load()
    }

    fun loadMore() = load()

    private fun load() {
        loadJob = viewModelScope.launch {
            mutableState.update { it.copy(isLoading = true) }
            try {
                val list = ApiService.apiService.getFriendsListPage(data = mapOf("limit" to 20, "page" to page))
                // Page 1 replaces the list and later pages append. A page of 13 rows sets isEnd,
                // because 13 < 20.
                mutableState.update { it.copy(friends = if (page == 1) list else it.friends + list, isEnd = list.size < 20) }
                page++
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a job cancelled by refresh is not reported as an
                // error.
                throw e
            } catch (e: Exception) {
                ApiErrorUtil.showGenericError(e)
            } finally {
                // A cancelled job skips this update, so it cannot clear the loading flags of the
                // job that replaced it.
                if (isActive) mutableState.update { it.copy(isLoading = false, isRefreshing = false) }
            }
        }
    }

    fun followUser(friend: Friend) {
        viewModelScope.launch {
            try {
                val data = mapOf<String, Any>("followUserId" to friend.userId)
                // The row's current isFollow decides between unfollowing and following.
                val ok = if (friend.isFollow) ApiService.apiService.unFriend(data = data) else ApiService.apiService.addFriend(data = data)
                if (ok) {
                    // Only the matching row flips, and only after the server returns true.
                    mutableState.update { s -> s.copy(friends = s.friends.map { if (it.userId == friend.userId) it.copy(isFollow = !friend.isFollow) else it }) }
                    // The posted state matches the row just flipped, so this view model's own
                    // observer does not reload.
                    EventDispatcher.post("EVENT_REFRESH_USER_DETAIL_FOLLOW".withValue(EventRefreshUserDetFollowModel(friend.userId, !friend.isFollow)))
                }
            } catch (e: Exception) {
                ApiErrorUtil.showGenericError(e)
            }
        }
    }
}
