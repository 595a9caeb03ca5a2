/*
 * Holds a video preview screen's state for another user: navigator arguments give the start index,
 * URLs and user info, and monitor events keep that user's online status current.
 */
package app.preview

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.route.Navigator
import app.support.AppLogger
import app.support.OnlineStatusMonitor
import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.ui.pages.chat.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class VideoPlayerViewModel @Inject constructor(stateHandle: SavedStateHandle) :
  BaseViewModel() {

  private var viewModelJob: Job? = null

  /**
   * Arguments come from the navigator, not stateHandle; when none exist the empty map makes index
   * fall back to 0, while videoList and userInfo throw on the non-null assertion.
   */
  private val savedState = Navigator.getPageArgs() ?: mapOf()
  val index = (savedState["index"] ?: 0) as Int
  //必传参数,传入的视频链接
  val videoList = savedState["videoList"]!! as List<String>
  val userInfo = savedState["userInfo"]!! as BaseSecondUserInfo
  val onlineStatusState = mutableStateOf(userInfo.onlineStatus)


  init {
    AppLogger.error("VideoPlayerViewModel:${videoList}")

    // targetUserId must be set before monitoring starts, since both the monitor request and the
    // event filter use it.
    targetUserId = userInfo.userId
    //通过传入用户状态来更新关注状态
    followState.value = userInfo.followStatus


    OnlineStatusMonitor.startMonitoring(listOf(targetUserId), false)
    observeFollowStatus()
  }

  private fun observeFollowStatus(){
    viewModelJob = OnlineStatusMonitor.getEvents().onEach {
      it as Map<*, *>
      // Only events that contain this user with a status string different from the current one
      // update the state, so repeated identical statuses cause no recomposition.
      if (it.containsKey(targetUserId) && it[targetUserId].toString() != onlineStatusState.value) {
        onlineStatusState.value = it[targetUserId].toString()


      }
    }.launchIn(viewModelScope)
  }

  // Page the player pager is asked to show, and a label per page.
  val currentPage = mutableIntStateOf(index)
  val labels = mutableStateMapOf<Int, String>()
  fun showPage(page: Int) { currentPage.intValue = page }
  fun setLabel(index: Int, label: String) { labels[index] = label }

  override fun onCleared() {
    viewModelJob?.cancel()
  }
}
