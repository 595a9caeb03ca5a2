/*
 * Holds the state a screen needs about one target user and performs follow and gift actions for
 * it. Set targetUserId first, because the cache key, the follow request and the gift recipient all
 * read it. requestFollow shows the loading overlay, writes followState and friendState together on
 * success, and broadcasts the change so other pages (FollowViewModel) can stay in step. sendGift
 * checks the locally cached coins before asking the server.
 */
package com.lanrezo.ui.pages.chat

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import apierror.ApiErrorUtil
import app.support.ToastHelper
import app.ui.lazylist.CoinRechargeViewModel2
import app.user.UserManager
import com.lanrezo.R
import com.lanrezo.data.models.GiftItem
import config.AppConfig
import app.api.ApiService
import app.support.EventDispatcher
import app.support.EventRefreshUserDetFollowModel
import app.support.NamedValue.Companion.withValue
import app.support.ensureLeadingSlash
import app.user.LoadingController
import cache.ResponseCache
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.data.models.UserInfo
import kotlinx.coroutines.launch
import storage.PreferenceStore
import viewmodel.EventViewModel

// Base of the view models that show one target user: follow / friend / block state and the cached user info.
open class BaseViewModel : EventViewModel() {
    /**
     * The int states are Compose state, so screens that read them recompose. requestFollow writes
     * the same value to followState and friendState.
     */
    val followState = mutableStateOf(0)
    val friendState = mutableStateOf(0)
    val blockState = mutableStateOf(0)
    /**
     * Every request and cache key built here reads this at call time.
     */
    var targetUserId: String = ""

    /**
     * Appends "?userId=" plus the target id to the fixed path, so each target user gets its own
     * cache entry.
     */
    fun userCacheKey(): String =
        ResponseCache.buildKey("2bf0ff2e-daea-4dc2-805e-74df0fcf424c".ensureLeadingSlash() + "?userId=$targetUserId")

    /**
     * Stored under the same key that userCacheKey builds, so reads must use that key to find this
     * JSON.
     */
    fun setUserInfo(userInfo: UserInfo) = PreferenceStore.putString(userCacheKey(), GsonUtils.toJson(userInfo))

    // state 1 follows (addFriend), else unfollows (unFriend); on success the state is kept and announced.
    fun requestFollow(state: Int, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            try {
                LoadingController.show()
                val data = mapOf<String, Any>("followUserId" to targetUserId)
                // A false reply leaves every state unchanged and shows no error.
                val ok = if (state == 1) ApiService.apiService.addFriend(data = data) else ApiService.apiService.unFriend(data = data)
                if (ok) {
                    followState.value = state
                    friendState.value = state
                    EventDispatcher.post("EVENT_REFRESH_USER_DETAIL_FOLLOW".withValue(EventRefreshUserDetFollowModel(targetUserId, state == 1)))
                    onSuccess()
                }
            } catch (e: Exception) {
                // Errors only show a message. The finally block hides the loading overlay on every
                // path, success or failure.
                ApiErrorUtil.showGenericError(e)
            } finally {
                LoadingController.hide()
            }
        }
    }
}

// Gives one gift to the target user (giveUserGifts) after the coin check against the cached balance.
fun BaseViewModel.sendGift(gift: GiftItem) {
    // Checks only the cached balance, with no server call. For example, 80 coins against a price
    // of 100 shows the toast and the recharge dialog and sends nothing.
    if (UserManager.availableCoins() < gift.coinPrice) {
        ToastHelper.showToast(R.string.COINS_NOT_ENOUGH_TOAST_TEXT)
        CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
        return
    }
    viewModelScope.launch {
        try {
            val result = ApiService.apiService.giveUserGifts(data = mapOf("giftCode" to gift.code, "num" to 1, "recipientUserId" to targetUserId))
            // The balance returned by the server replaces the local one.
            UserManager.setAvailableCoins(result.coins)
        } catch (e: Exception) {
            ApiErrorUtil.showError(e)
        }
    }
}
