package app.preview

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
   * Arguments come from the navigator, not from stateHandle. A null result falls back to an empty
   * map.
   */
  private val savedState = Navigator.instance.currentArguments() ?: mapOf()
  /**
   * Defaults to 0 when absent. A value that is not an Int throws a ClassCastException.
   */
  val index = (savedState["index"] ?: 0) as Int
  //必传参数,传入的视频链接
  val videoList = savedState["videoList"]!! as List<String>
  /**
   * Required argument. If it is absent, the !! throws and the view model fails to construct.
   */
  val userInfo = savedState["userInfo"]!! as BaseSecondUserInfo
  /**
   * Starts from the passed user's status and is updated later by the monitor events.
   */
  val onlineStatusState = mutableStateOf(userInfo.onlineStatus)


  init {
    AppLogger.instance.e("VideoPlayerViewModel:${videoList}")

    loadUser(userInfo.userId)
    //通过传入用户状态来更新关注状态
    followStatus().value = userInfo.followStatus


    // Monitors only this one user, so events for other users are filtered below.
    OnlineStatusMonitor.instance.startMonitoring(listOf(userId()), false)
    observeFollowStatus()
  }

  private fun observeFollowStatus(){
    viewModelJob = OnlineStatusMonitor.instance.events.onEach {
      // Writes only when the status for this user differs, to avoid redundant recompositions.
      if (it.containsKey(userId()) && it[userId()].toString() != onlineStatusState.value) {
        onlineStatusState.value = it[userId()].toString()


      }
    }.launchIn(viewModelScope)
  }

  override fun onCleared() {
    // Cancels the monitor collection. viewModelScope is cancelled on clear as well.
    viewModelJob?.cancel()
  }
}
