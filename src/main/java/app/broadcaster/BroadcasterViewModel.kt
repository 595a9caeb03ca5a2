/*
 * Keeps the selected entry of the shared BroadcasterWallRepository list in step with online-status
 * events and follow actions. Creating the view model starts collecting status events, which runs
 * until onCleared cancels the job. selectBroadcaster sets the index, target user and follow and
 * friend state, then starts monitoring that user. The follow methods write a changed copy of the
 * item back at selectedIndex inside the callback passed to requestFollow.
 */
package app.broadcaster

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.route.Navigator
import app.support.OnlineStatusMonitor
import com.lanrezo.ui.pages.chat.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class BroadcasterViewModel @Inject constructor(
    stateHandle: SavedStateHandle
) : BaseViewModel() {

    private var collectJob: Job? = null
    /**
     * Starts at the index passed through navigation arguments, or 0 when none was given.
     */
    var selectedIndex: Int by mutableIntStateOf(Navigator.getArguments<Int>() ?: 0)
        private set

    init {
        observeBroadcasters()
    }

    private fun observeBroadcasters() {
        collectJob = OnlineStatusMonitor.getEvents()
            .onEach { status ->
                if (status !is Map<*, *>) return@onEach
                BroadcasterWallRepository.stateHolder.value.also {
                    // getOrNull skips the event when the list is empty or the index is past its
                    // end.
                    val data = it.broadcasterList.getOrNull(selectedIndex) ?: return@also
                    // Only the selected item is replaced, and only when the event has its userId
                    // and the value as text differs from the stored status, e.g. 1 against "0".
                    if (status.containsKey(data.userId) && status[data.userId].toString() != data.status) {
                        it.broadcasterList[selectedIndex] =
                            data.copy(status = status[data.userId].toString())
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    override fun onCleared() {
        collectJob?.cancel()
    }

    fun setFollowState(state: Int) {
        requestFollow(state) {
            BroadcasterWallRepository.stateHolder.value.also {
                val data = it.broadcasterList[selectedIndex]
                it.broadcasterList[selectedIndex] = data.copy(isFriend = state == 1)
            }
        }
    }

    fun toggleFollow() {
        // The item is read before the request, so the callback builds its copy from this value.
        val data = BroadcasterWallRepository.stateHolder.value.broadcasterList[selectedIndex]
        val newState = if (followState.value == 1) 0 else 1
        requestFollow(newState) {
            val list = BroadcasterWallRepository.stateHolder.value.broadcasterList
            // When followNum is null, following gives 0 + 1 = 1 and unfollowing gives 1 - 1 = 0.
            list[selectedIndex] = data.copy(
                followNum = if (newState == 1) (data.followNum ?: 0) + 1 else (data.followNum
                    ?: 1) - 1, isFriend = newState == 1
            )
        }
    }

    fun selectBroadcaster(index: Int) {
        selectedIndex = index
        val list = BroadcasterWallRepository.stateHolder.value.broadcasterList
        // selectedIndex is already stored, so an index past the end is kept while every other step
        // is skipped.
        if (index >= list.size) return
        val data = list[index]
        targetUserId = data.userId
        followState.value = if (data.isFriend == true) 1 else 0
        friendState.value = if (data.isFriend == true) 1 else 0
        OnlineStatusMonitor.startMonitoring(listOf(targetUserId), false)
    }

}
