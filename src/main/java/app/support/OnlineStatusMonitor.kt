/*
 * Polls the online status of a list of user ids on a Timer and publishes each result to a shared
 * flow. startMonitoring stores the ids and schedules the task. Each tick sends a request only
 * while isAnchorOnline is true, and updateAnchorOnline sets that flag from the current page.
 * Results, and maps pushed through emitStatus, reach collectors of getEvents. Emission uses
 * tryEmit, which never suspends, so a value that finds no room in the one-slot extra buffer is
 * dropped.
 */
package app.support

import app.api.ApiService
import apierror.ApiException
import app.route.Navigator
import app.route.Route
import app.userinit.AppScope
import app.user.UserManager
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object OnlineStatusMonitor {
    private val events = MutableSharedFlow<Any>(extraBufferCapacity = 1)
    private val scope: SharedFlow<Any> = events.asSharedFlow()
    private var onlineUserIds: List<String> = emptyList()
    private var timer: Timer? = null
    /**
     * Stops requests from overlapping: a tick that arrives while one is in flight gets an empty
     * map. Both success and caught exceptions reset the flag.
     */
    private var isFetching = false
    private var isAnchorOnline = false

    fun getEvents(): SharedFlow<Any> {
        return scope
    }

    private fun handleError(e: Exception): Map<String, Any?> {
        isFetching = false
        AppLogger.error(e.toString())
        return emptyMap()
    }

    private suspend fun requestOnlineStatus(userIds: List<String>): Map<String, Any?> {
        try {
            if (isFetching) return emptyMap()
            isFetching = true
            AppLogger.debug("当前需要更新在线状态的用户id:${userIds.joinToString(",")}")
            var query = ""
            // Builds a repeated query parameter, e.g. ids ["7","9"] give "?userIds=7&userIds=9".
            for (userId in userIds) {
                query += (if (query.isEmpty()) "?" else "&") + "userIds=" + userId
            }
            val path =
                "e2e685a6-39be-4752-b441-5058c393eb4d".ensureLeadingSlash() + query
            val result = ApiService.apiService.getUserListOnlineStatus(path)
            events.tryEmit(result)
            isFetching = false
            return result
        } catch (e: ApiException) {
            return handleError(e)
        } catch (e: Exception) {
            return handleError(e)
        }
    }

    fun updateAnchorOnline() {
        // Polling is wanted only on these pages, and on Home only at page level 0.
        isAnchorOnline = Navigator.currentPage == Route.Chat.route ||
                Navigator.currentPage == Route.UserDetail.route ||
                Navigator.currentPage == Route.VideoPlayerPage.route ||
                (Navigator.currentPage == Route.Home.route && Navigator.pageLevel == 0) ||
                Navigator.currentPage == Route.AnchorVideoPlayerPage.route
        AppLogger.debug("The anchor wall is timed to get whether the user is online or not：$isAnchorOnline")
    }

    fun startMonitoring(
        ids: List<String>,
        forceRestart: Boolean = true,
        interval: Long = 5000L
    ) {
        // The ids are replaced before any early return, so a running timer kept by forceRestart
        // false polls the new list on its next tick.
        onlineUserIds = ids
        if (timer != null) {
            if (forceRestart) {
                timer?.cancel()
                timer = null
            } else {
                return
            }
        }
        val userState = UserManager.state.value
        if (!userState.isLogin) {
            AppLogger.debug("The current user is not logged in and does not listen to the user's online status")
            return
        }
        if (ids.isEmpty()) {
            AppLogger.debug("Currently need to listen to the user id is empty, no user online status monitoring")
            return
        }
        AppLogger.debug("Start monitoring the host wall visible host online status....")
        if (timer == null) {
            timer = Timer()
        }
        // The first request comes after one interval and then repeats every interval, which
        // defaults to 5000 ms.
        timer!!.schedule(OnlineStatusTask(), interval, interval)
    }

    fun emitStatus(data: Map<String, Any?>) {
        events.tryEmit(data)
    }

    private class OnlineStatusTask : TimerTask() {
        override fun run() {
            // Ticks run on the Timer thread; the request is launched in the app scope, so run
            // returns at once.
            if (isAnchorOnline) {
                AppScope.scope.launch {
                    requestOnlineStatus(onlineUserIds)
                }
            }
        }
    }
}
