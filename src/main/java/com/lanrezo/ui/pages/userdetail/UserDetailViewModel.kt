/*
 * Drives a user profile screen. It reads the target id from saved navigation state and fills one
 * MutableStateFlow of UserDetailState, first from JSON cached in PreferenceStore and then from
 * network calls, and it answers follow, chat, report and scroll actions from the UI. The init
 * block runs loading in a single coroutine: cached user, extra and gift data, then live user info,
 * then online status only if live info arrived, then fresh extra info and gift counts. Follow
 * changes go out through EventDispatcher and come back to the observer registered in init, so
 * every open detail screen for the same user stays in step. The online status collector is kept in
 * eventJob and cancelled in onCleared.
 */
package com.lanrezo.ui.pages.userdetail

import app.support.NamedValue.Companion.withValue

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.calvelin.CalveLinManager
import storage.PreferenceStore
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.NamedValue
import app.support.OnlineStatusMonitor
import app.support.PresenceLabels
import app.support.ToastHelper
import app.support.EventRefreshUserDetFollowModel
import app.support.ensureLeadingSlash
import app.support.getStringResource
import com.google.accompanist.systemuicontroller.SystemUiController
import app.ui.userdetail.UserDetailState
import app.user.LoadingController
import app.user.UserManager
import app.user.UserStateManager
import apierror.ApiErrorUtil
import apierror.ApiException
import cache.ResponseCache
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.R
import com.lanrezo.data.models.BroadcasterExtraInfo
import com.lanrezo.data.models.GiftCountData
import com.lanrezo.data.models.UserInfo
import com.lanrezo.ui.pages.chat.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class UserDetailViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : BaseViewModel() {
    /**
     * Single state for the screen. Every write goes through update with copy, so the loading
     * coroutine, status events and follow actions each build on the latest value instead of
     * overwriting one another.
     */
    val uiState: MutableStateFlow<UserDetailState> = MutableStateFlow(UserDetailState())

    /**
     * Falls back to an empty string when the navigation argument is absent. Every request, cache
     * key and event comparison below uses this value.
     */
    private val userId: String = savedStateHandle["userId"] ?: ""

    var active: Boolean = false

    /**
     * Holds the collector started by observeOnlineStatus so that onCleared can stop it. It stays
     * null if live user info never loaded.
     */
    private var eventJob: Job? = null

    /**
     * True only when the viewed id equals the logged-in user's id at construction. With no
     * logged-in user, the comparison is against null and gives false.
     */
    private val isSelf: Boolean
    private val searchType: Int

    /**
     * Built once and used both as the gift-count request body and to derive the gift-count cache
     * key, so the two are built from the same values.
     */
    private val queryParams: Map<String, Any>

    init {
        val userInfo = UserManager.state.value.userInfo
        isSelf = userId == userInfo?.userId

        searchType = 15

        queryParams = mapOf(
            "userId" to userId,
            "searchType" to searchType,
            "isAudit" to UserStateManager.isReviewPackage()
        )

        // Follow events posted by this screen carry targetUserId, which holds the same value as
        // userId.
        targetUserId = userId
        // Only follow events whose payload names this same userId change state. They set
        // followState to 1 or 0 and mirror the flag into userInfo.isFriend. Events for other
        // profiles are ignored.
        observeEvents { event ->
            if (event.name == "EVENT_REFRESH_USER_DETAIL_FOLLOW") {
                val data = event.value
                if (data is EventRefreshUserDetFollowModel) {
                    if (data.userId == userId) {
                        AppLogger.debug("EventBus: EVENT_REFRESH_USER_DETAIL_FOLLOW")
                        followState.value = if (data.follow) 1 else 0
                        uiState.update {
                            it.copy(
                                userInfo = it.userInfo?.copy(isFriend = data.follow)
                            )
                        }
                        AppLogger.debug("EventBus: EVENT_REFRESH_USER_DETAIL_FOLLOW::followState.value::${followState.value}")
                    }
                }
            }
        }

        // Scheduled at construction. onCleared later calls CalveLinManager.onStop.
        CalveLinManager.scheduleDialogTrigger()

        // Each step is awaited before the next, so cached values render before any network result
        // replaces them.
        viewModelScope.launch {
            loadCachedUserInfo()

            loadCachedExtraInfo()

            loadCachedGiftCount()

            // This is the only place extraUserInfo is set, so a non-null extraUserInfo means live
            // user info has arrived. Cache loading never sets it.
            getMediaInfo()
            // Status fetching and monitoring start only after a live profile. If getMediaInfo
            // failed, onlineStatus stays unset unless the cached profile had one, and openChat and
            // onReportClick keep showing the loading toast.
            if (uiState.value.extraUserInfo != null) {
                fetchOnlineUserStatus()
                OnlineStatusMonitor.startMonitoring(listOf(userId), false)
                observeOnlineStatus()
            }

            // Marks the screen loaded even when the cache was empty and loadCachedUserInfo did not
            // set the flag.
            if (uiState.value.isLoaded == false) {
                uiState.update {
                    it.copy(isLoaded = true)
                }
            }

            // These run last, and their failures are only logged, so any cached extra info or gift
            // count stays on screen.
            getExtraInfo()

            getGiftList()
        }
    }

    /**
     * Acts only while the user detail route is the current page. It then leaves for home and shows
     * the toast, so a failure that arrives after the user has navigated away changes nothing.
     */
    private fun showMessage(message: String) {
        if (Navigator.currentPage == Route.UserDetail.route) {
            Navigator.navigateHome()
            ToastHelper.showToast(message)
        }
    }

    /**
     * Shows the loading overlay and hides it on every path. Only a result of exactly true marks
     * isFriend. The event is then posted with whatever isFriend now holds, whether or not the call
     * succeeded.
     */
    private suspend fun followUser() {
        try {
            LoadingController.show()

            val data = mapOf("followUserId" to userId)

            val apiService = ApiService.apiService
            val followUserResult = apiService.addFriend(data = data)

            if (followUserResult == true) {
                uiState.update { state ->
                    state.copy(
                        userInfo = state.userInfo?.copy(isFriend = true)
                    )
                }
                ToastHelper.showToast(R.string.follow_successfully)
            }

            val isFriend = uiState.value.userInfo?.isFriend ?: false
            EventDispatcher.post(
                "EVENT_REFRESH_USER_DETAIL_FOLLOW".withValue(EventRefreshUserDetFollowModel(
                        userId = targetUserId,
                        follow = isFriend
                    )
                )
            )

            LoadingController.hide()
        } catch (e: ApiException) {
            LoadingController.hide()
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            LoadingController.hide()
            ApiErrorUtil.showGenericError(e)
        }
    }

    /**
     * A null result leaves the earlier, possibly cached, extraInfo in place. Errors are logged and
     * not shown to the user.
     */
    private suspend fun getExtraInfo() {
        try {
            val apiService = ApiService.apiService
            val userId = userId
            val result: BroadcasterExtraInfo? = apiService.getBroadcasterExtraInfo(userId = userId)
            if (result != null) {
                uiState.update { state ->
                    state.copy(extraInfo = result)
                }
            }
        } catch (e: ApiException) {
            AppLogger.debug("getExtraInfo:: error is ${e}")
        } catch (e: Exception) {
            AppLogger.debug("getExtraInfo:: error is ${e}")
        }
    }

    /**
     * The key is ResponseCache.buildKey over the endpoint path with a leading slash plus
     * "?userId=" and the id. A missing or empty entry returns without touching state, and a parse
     * failure is caught and logged.
     */
    private fun loadCachedExtraInfo() {
        try {
            val endpoint: String = "e97541fd-44b8-430c-92cd-fcc121bbf5bb"
            val query: String = "?userId=$userId"
            val cacheKey = ResponseCache.buildKey(endpoint.ensureLeadingSlash() + query)

            val cachedData = PreferenceStore.getString(cacheKey)
            if (cachedData.isNullOrEmpty()) return

            val cachedModel: BroadcasterExtraInfo? = GsonUtils.fromJson(
                cachedData,
                BroadcasterExtraInfo::class.java
            )
            if (cachedModel != null) {
                uiState.update { state ->
                    state.copy(extraInfo = cachedModel)
                }
            }
        } catch (e: Exception) {
            AppLogger.debug("【GetData】The get Store error is ${e}")
        }
    }

    /**
     * Sends queryParams as the request data. A null result keeps the current giftCount.
     */
    private suspend fun getGiftList() {
        try {
            val apiService = ApiService.apiService
            val result: GiftCountData? = apiService.getGiftCount(data = queryParams)
            if (result != null) {
                uiState.update { state ->
                    state.copy(giftCount = result)
                }
            }
        } catch (e: ApiException) {
            AppLogger.debug("getGiftList:: error is ${e}")
        } catch (e: Exception) {
            AppLogger.debug("getGiftList:: error is ${e}")
        }
    }

    private fun loadCachedGiftCount() {
        try {
            val endpoint: String = "70ccf544-06a8-4ec1-a1f7-e6b46a03acf0"
            // Unlike loadCachedExtraInfo, the query here comes from ResponseCache.toQuery over the
            // same map sent to getGiftCount.
            val query: String = ResponseCache.toQuery(queryParams)
            val cacheKey = ResponseCache.buildKey(endpoint.ensureLeadingSlash() + query)
            AppLogger.debug("cacheKey::${cacheKey}")

            val cachedData = PreferenceStore.getString(cacheKey)
            if (cachedData.isNullOrEmpty()) return

            val cachedModel: GiftCountData? = GsonUtils.fromJson(
                cachedData,
                GiftCountData::class.java
            )
            if (cachedModel != null) {
                uiState.update { state ->
                    state.copy(giftCount = cachedModel)
                }
            }
        } catch (e: Exception) {
            AppLogger.debug("【GetData】The get Store error is ${e}")
        }
    }

    /**
     * A null response counts as user not found. An ApiException shows its message when it is
     * non-empty, otherwise a generic string resource. Every failure branch goes through
     * showMessage, which may leave the page.
     */
    private suspend fun getMediaInfo() {
        try {
            val apiService = ApiService.apiService
            val result: UserInfo? = apiService.getUserInfo(userId = userId)
            if (result != null) {
                var userInfo: UserInfo? = result
                userInfo?.let { info ->
                    uiState.update { state ->
                        state.copy(userInfo = info, extraUserInfo = info)
                    }
                }
            } else {
                showMessage("User not found")
            }
        } catch (e: ApiException) {
            AppLogger.debug("getMediaInfo:: error is ${e}")
            val error = (e.message ?: "")
            showMessage(
                if (error.isNotEmpty()) error else getStringResource(
                    R.string.an_error_occurred
                )
            )
        } catch (e: Exception) {
            AppLogger.debug("getMediaInfo:: error is ${e}")
            showMessage(getStringResource(R.string.an_error_occurred))
        }
    }

    /**
     * Reads the entry under userCacheKey(). On success it sets isLoaded together with userInfo, so
     * the screen can render before any network call finishes.
     */
    private fun loadCachedUserInfo() {
        try {
            val cachedData = PreferenceStore.getString(userCacheKey())
            if (cachedData.isNullOrEmpty()) return

            val cachedModel: UserInfo? =
                GsonUtils.fromJson(cachedData, UserInfo::class.java)
            if (cachedModel != null) {
                uiState.update { state ->
                    state.copy(isLoaded = true, userInfo = cachedModel)
                }
            }
        } catch (e: Exception) {
            AppLogger.debug("【GetData】The get Store error is ${e}")
        }
    }

    /**
     * On a non-null status it updates both userInfo and extraUserInfo. It then republishes the
     * status to OnlineStatusMonitor, so other listeners, including observeOnlineStatus, receive
     * the same value. The local userId shadows the field but holds the same value.
     */
    private suspend fun fetchOnlineUserStatus() {
        try {
            val apiService = ApiService.apiService
            val userId = userId
            val statusResult: String? = apiService.getUserOnlineStatus(userId = userId)

            if (statusResult != null) {
                uiState.update { state ->
                    state.copy(
                        userInfo = state.userInfo?.copy(onlineStatus = statusResult),
                        extraUserInfo = state.extraUserInfo?.copy(onlineStatus = statusResult)
                    )
                }
                OnlineStatusMonitor.emitStatus(mapOf(this.userId to statusResult))
            }
        } catch (e: ApiException) {
            AppLogger.debug("getOnlineUserStatusDataOfUserDet:: error is ${e}")
        } catch (e: Exception) {
            AppLogger.debug("getOnlineUserStatusDataOfUserDet:: error is ${e}")
        }
    }

    /**
     * Treats each emission as a map keyed by user id and reacts only to this user's entry when it
     * differs from the current status. Example: the current status is "offline" and an emission
     * maps this id to "online", so only userInfo gets "online"; extraUserInfo is left as it was.
     */
    private fun observeOnlineStatus() {
        eventJob = OnlineStatusMonitor.getEvents().onEach { statuses ->
            statuses as Map<*, *>
            if (statuses.containsKey(userId)) {
                val status = statuses[userId].toString()
                if (status != uiState.value.userInfo?.onlineStatus) {
                    uiState.update { state ->
                        state.copy(userInfo = state.userInfo?.copy(onlineStatus = statuses[userId].toString()))
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Unlike followUser, the event and toast happen only when the result is exactly true, and the
     * event then carries false.
     */
    private suspend fun unfollowUser() {
        try {
            LoadingController.show()

            val data = mapOf("followUserId" to userId)

            val apiService = ApiService.apiService
            val unFriendResult = apiService.unFriend(data = data)

            if (unFriendResult == true) {
                uiState.update { state ->
                    state.copy(
                        userInfo = state.userInfo?.copy(isFriend = false)
                    )
                }

                val isFriend = uiState.value.userInfo?.isFriend ?: false
                EventDispatcher.post(
                    "EVENT_REFRESH_USER_DETAIL_FOLLOW".withValue(EventRefreshUserDetFollowModel(userId = targetUserId, follow = isFriend)
                    )
                )

                ToastHelper.showToast(R.string.unfollow_successfully)
            }

            LoadingController.hide()
        } catch (e: ApiException) {
            LoadingController.hide()
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            LoadingController.hide()
            ApiErrorUtil.showGenericError(e)
        }
    }

    fun canCall(): Boolean = isUserOnline()

    /**
     * Passes null while status is still unknown, and the outcome then depends on
     * PresenceLabels.isOnline.
     */
    fun isUserOnline(): Boolean {
        return PresenceLabels.isOnline(uiState.value.userInfo?.onlineStatus)
    }

    /**
     * Checks run in order: live data not yet loaded shows the wait toast, viewing yourself shows
     * the self tip, and a null userInfo does nothing. Otherwise the current isFriend chooses
     * unfollow or follow.
     */
    fun onFollowClick() {
        if (uiState.value.extraUserInfo == null) {
            ToastHelper.showToast(R.string.please_wait_data_loading)
        } else if (isSelf) {
            ToastHelper.showToast(R.string.follow_you_self_tip)
        } else if (uiState.value.userInfo == null) {
        } else {
            viewModelScope.launch {
                // Toggle between follow and unfollow based on the current friend state
                if (uiState.value.userInfo!!.isFriend == true) {
                    unfollowUser()
                } else {
                    followUser()
                }
                // Runs after the follow call returns and passes the userInfo already updated from
                // its result.
                setUserInfo(uiState.value.userInfo!!)
            }
        }
    }

    /**
     * Chat opens only once an online status is known, from the cache, the status fetch or a
     * monitor event.
     */
    fun openChat() {
        if (uiState.value.userInfo?.onlineStatus == null) {
            ToastHelper.showToast(R.string.please_wait_data_loading)
        } else {
            Navigator.navigateTo(Route.Chat.buildRoute(userId))
        }
    }

    /**
     * The callback runs only when status is known and the profile is not the viewer's own.
     */
    fun onReportClick(callback: () -> Unit) {
        if (uiState.value.userInfo?.onlineStatus == null) {
            ToastHelper.showToast(R.string.please_wait_data_loading)
        } else if (isSelf) {
            ToastHelper.showToast(R.string.cant_report_yourself)
        } else {
            callback()
        }
    }

    /**
     * Icons are dark only when scrollAlpha is exactly 0, that is while the header is reset to
     * transparent. The bar color is always transparent.
     */
    fun updateStatusBar(systemUiController: SystemUiController) {
        val darkIcons = uiState.value.scrollAlpha == 0f
        AppLogger.debug("refreshStatusBar::darkIcons::${darkIcons}")
        systemUiController.setStatusBarColor(
            Color.Transparent, darkIcons
        )
    }

    /**
     * Ignores calls unless a scroll is in progress. When the first visible item changes, it only
     * records the new index and offset. Within the same item, the offset change decides the alpha.
     * Example: index 1 and offset 40 then 90 give a difference of 50, so alpha becomes 1. At index
     * 0, offset 30 then 10 give -20, so alpha returns to 0.
     */
    fun onListScrolled(lazyListState: LazyListState) {
        if (lazyListState.isScrollInProgress) {
            val index = lazyListState.firstVisibleItemIndex
            val scrollOffset = lazyListState.firstVisibleItemScrollOffset

            if (index != uiState.value.firstVisibleIndex) {
                uiState.update { state ->
                    state.copy(
                        scrollOffset = scrollOffset,
                        firstVisibleIndex = index
                    )
                }
            } else {
                val difference = scrollOffset - uiState.value.scrollOffset
                if (difference < 0) {
                    if (uiState.value.firstVisibleIndex == 0 && uiState.value.scrollAlpha != 0f) {
                        uiState.update { state ->
                            state.copy(scrollAlpha = 0f)
                        }
                    }
                } else if (difference > 0) {
                    // Alpha reaches 1 only after the first item has scrolled out and the offset
                    // grows again within the next item. Moving between items alone does not change
                    // it.
                    if (uiState.value.firstVisibleIndex >= 1 && uiState.value.scrollAlpha < 1f) {
                        uiState.update { state ->
                            state.copy(scrollAlpha = 1f)
                        }
                    }
                }

                // Stored on every same-item event so the next difference is measured from this
                // event, not from the first one.
                uiState.update { state ->
                    state.copy(scrollOffset = scrollOffset)
                }
            }
        }
    }

    /**
     * Stops the status collector so it no longer updates this cleared instance, then calls
     * CalveLinManager.onStop, matching the scheduling done in init.
     */
    override fun onCleared() {
        eventJob?.cancel()
        CalveLinManager.onStop()
    }
}
