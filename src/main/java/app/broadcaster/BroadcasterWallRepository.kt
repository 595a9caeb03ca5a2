/*
 * Keeps a paged list of broadcasters in one StateFlow that callers read through stateHolder or
 * stories. A refresh sets the page back to 1, replaces the list and caches the result with
 * ResponseCache. restoreFromStore reads a saved list from PreferenceStore under the same key.
 * Load-more appends only items whose userId is not already shown. Failures step the page counter
 * back and either relaunch a first-page fetch or set loadError. page and retryCount are plain
 * mutable fields shared by every coroutine launched here.
 */
package app.broadcaster

import androidx.compose.runtime.toMutableStateList
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.lanrezo.R
import com.lanrezo.data.arguments.BroadcasterWallSearchOptions
import com.lanrezo.data.models.BroadcasterItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.userinit.AppScope
import app.support.AppLogger
import app.api.ApiService
import cache.ResponseCache
import storage.PreferenceStore
import apierror.ApiErrorUtil
import apierror.ApiException

object BroadcasterWallRepository {

    private val state = MutableStateFlow(BroadcasterWallState())

    /**
     * The 1-based page sent with each request. It is raised before a load-more request and lowered
     * again by handleError, so a failed page is asked for again next time.
     */
    private var page = 1

    /**
     * Counts automatic first-page retries made by handleError.
     */
    private var retryCount = 0

    val stories get() = state.value.broadcasterList

    val stateHolder get() = state

    fun restoreFromStore() {
        // Does nothing once load-more has moved past the first page, so cached data cannot replace
        // pages already shown.
        if (page != 1) {
            return
        }
        try {
            val raw = PreferenceStore.getString(ResponseCache.buildKey("stories"))
            if (raw.isNullOrEmpty()) {
                return
            }
            // A null parse result leaves the state untouched.
            val list = GsonUtils.fromJson<ArrayList<BroadcasterItem>>(raw, BroadcasterListTypeToken().type) ?: return
            state.update { it.copy(broadcasterList = list.toMutableStateList()) }

        } catch (e: Exception) {
            AppLogger.error("【GetData】The get Store error is $e")
        }
    }
    private fun handleError(e: Exception) {
        // A failed refresh takes page from 1 to 0. A failed load-more from page 3 goes 3 to 4 and
        // back to 3, so page == 0 below marks a failed refresh.
        page--
        AppLogger.warn(e.toString())
        // A failed first page with nothing shown is retried, at most three times
        if (page == 0 && state.value.broadcasterList.isEmpty() && retryCount < 3) {
            retryCount++
            state.update { it.copy(isLoading = false) }
            fetchStories()
        } else {
            state.update {
                it.copy(
                    isLoading = false, isRefreshing = false,
                    loadError = Utils.getApp().getString(R.string.data_load_failed)
                )
            }
            // Messages about a cancelled job are not shown to the user.
            if (e.message != null && !e.message.toString().contains("Job was cancelled")) {
                ApiErrorUtil.showError(e)
            }
        }
    }

    suspend fun loadStories(loadMore: Boolean = false) {
        // Returns at once if a load has already set isLoading.
        if (state.value.isLoading) return
        try {
            if (!loadMore) {
                state.update { it.copy(isRefreshing = true) }
                page = 1
            } else {
                page++
            }
            state.update { it.copy(isLoading = true) }

            // Asks for 20 items of the current page.
            val fetched = ApiService.apiService.getStories(
                data = BroadcasterWallSearchOptions(
                    20,
                    page,
                    true, true,
                    "All",
                    "Popular",
                    ""
                )
            )
            if (loadMore) {
                val existingUserIds = state.value.broadcasterList.map { it.userId }.toList()
                // If all 20 fetched items are already listed, uniqueItems is empty and hasNoMore
                // becomes true even though the server returned data.
                val uniqueItems = fetched.filterNot { it.userId in existingUserIds }
                state.update {
                    it.copy(
                        broadcasterList = (it.broadcasterList.toList() + uniqueItems).toMutableStateList(),
                        isLoading = false, loadError = null,
                        hasNoMore = uniqueItems.isEmpty()
                    )
                }
                AppLogger.info("has load more size: ${uniqueItems.size},total size: ${state.value.broadcasterList.size}")
            } else {
                state.update {
                    it.copy(
                        broadcasterList = fetched.toMutableStateList(),
                        isLoading = false, isRefreshing = false,
                        loadError = null, hasNoMore = fetched.isEmpty()
                    )
                }
                // Caches the refreshed first page as JSON so restoreFromStore can show it later.
                if (page == 1) {
                    val key = ResponseCache.buildKey("stories")
                    ResponseCache.store(key, GsonUtils.toJson(fetched))
                }
                AppLogger.info("has refresh size: ${fetched.size}")
            }
        } catch (e: ApiException) {
            handleError(e)
            if (e.message != null && !e.message.toString().contains("Job was cancelled")) {
                ApiErrorUtil.showApiError(e)
            }
        } catch (e: Exception) {
            handleError(e)
            if (e.message != null && !e.message.toString().contains("Job was cancelled")) {
                ApiErrorUtil.showError(e)
            }
        }
    }
    fun loadMoreStories() {
        AppScope.scope.launch { loadStories(loadMore = true) }
    }

    fun fetchStories(withCooldown: Boolean = false) {
        AppScope.scope.launch {
            // startCooldown launches its own coroutine, so the load starts at once while scrollTop
            // stays true for 1.5 seconds.
            if (withCooldown) {
                startCooldown()
            }
            loadStories()
        }
    }

    fun reset() {
        page = 1
        // Replaces the whole state with defaults, which clears the list and all flags.
        state.update { BroadcasterWallState() }
    }

    private fun startCooldown() {
        state.update { it.copy(scrollTop = true) }
        AppScope.scope.launch {
            delay(1500)
            stateHolder.update { it.copy(scrollTop = false) }
        }
    }

    /**
     * The subclass keeps the generic ArrayList<BroadcasterItem> type available at runtime for
     * Gson.
     */
    class BroadcasterListTypeToken : TypeToken<ArrayList<BroadcasterItem>>()
}
