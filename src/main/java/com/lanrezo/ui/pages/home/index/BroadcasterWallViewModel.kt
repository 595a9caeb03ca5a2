package com.lanrezo.ui.pages.home.index

import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.broadcaster.BroadcasterWallRepository
import app.route.Navigator
import storage.PreferenceStore
import app.support.OnlineStatusMonitor
import app.support.AppLogger
import app.support.ensureLeadingSlash
import app.ui.tabs.BroadcasterWallState
import app.user.UserStateManager
import apierror.ApiErrorUtil
import cache.ResponseCache
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.lanrezo.R
import com.lanrezo.data.arguments.BroadcasterWallSearchOptions
import com.lanrezo.data.models.BroadcasterItem
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import viewmodel.EventViewModel

/**
 * Keeps one wall's broadcaster list for a single category and tag pair, loading it page by page,
 * optionally seeding it from a stored copy, and updating row status from online-status events.
 */
@HiltViewModel(assistedFactory = BroadcasterWallViewModel.AssistedFactory::class)
class BroadcasterWallViewModel @AssistedInject constructor(
    @Assisted("tag") val tag: String,
    @Assisted("category") val category: String,
    @Assisted("region") private val region: String?,
    @Assisted("shouldRestoreCache") private val cache: Boolean,
) : EventViewModel() {
    /**
     * Callers must supply tag and category; region defaults to null and the cache flag to false,
     * so restoring and storing are off unless asked for.
     */
    @dagger.assisted.AssistedFactory
    interface AssistedFactory {
        fun create(
            @Assisted("tag") tag: String,
            @Assisted("category") category: String,
            @Assisted("region") region: String? = null,
            @Assisted("shouldRestoreCache") cache: Boolean = false,
        ): BroadcasterWallViewModel
    }

    /**
     * Every list change goes through copy and builds a new state list, so collectors get a new
     * value.
     */
    val uiState = MutableStateFlow(BroadcasterWallState())
    /**
     * Holds the online-status collection so onCleared can cancel it.
     */
    private var loadJob: Job? = null
    /**
     * Job of the latest fetchPage call; a country change cancels and awaits it before reloading.
     */
    private var fetchJob: Job? = null
    /**
     * Caps automatic first-page retries at three; it is never reset, so the cap covers the whole
     * life of this instance.
     */
    private var retryCount: Int = 0

    /**
     * One-based page index, raised before a load-more request and lowered again by
     * handleLoadError, so a failed page is asked for again next time.
     */
    private var page = 1

    private val withTags = true
    private val withSubTags = true

    init {
        // restoreCache runs before reload, so a stored list can be shown while the first request
        // is still running in its coroutine.
        AppLogger.debug("BroadcasterWallViewModel init ${category}-${tag} ")
        restoreCache()
        reload(false)
        observeUserStatus()
        val userStateManager = UserStateManager.getState
        val tagList = userStateManager.strategyData?.broadcasterWallTagList ?: emptyList()
        // True only when this wall matches the first strategy tag and its first sub-tag, e.g.
        // category "Hot" and tag "New" against tagName "Hot" with first sub-tag "New".
        val isDefaultTag = tagList.isNotEmpty() && tagList.first().subTagList.isNotEmpty() && "${category}-${tag}" == "${tagList.first().tagName}-${tagList.first().subTagList.first()}"
        if (isDefaultTag) {
            // Set on the current state object rather than through update; fetchPage reads it on
            // its next request.
            uiState.value.indexCountrySelect = "All"
        }
        observeEvents { event ->
            if (event.name == "EVENT_UPDATE_INDEX_SELECT_COUNTRY" && isDefaultTag) {
                uiState.value.indexCountrySelect = event.value as String
                viewModelScope.launch {
                    // cancelAndJoin waits for the cancelled fetch to clear isLoading; otherwise
                    // the new fetchPage would see isLoading still true and return at once.
                    fetchJob?.cancelAndJoin()
                    reload(true)
                }
            }
            if (event.name == "EVENT_RECONNECT_SPLASH" && event.value == true) {
                // Reloads after a reconnect only when this wall is the one Navigator points at and
                // nothing has loaded yet.
                if ("${category}-${tag}" == "${Navigator.wallCategory}-${Navigator.wallTag}" && uiState.value.broadcasterList.isEmpty()) {
                    reload(false)
                }
            }
        }
    }

    private fun restoreCache() {
        // Only page 1 of a wall created with the cache flag restores; a parse failure is logged
        // and leaves the list as it was.
        if (!shouldUseCache()) return
        try {
            val content = PreferenceStore.getString(buildCacheKey())
            if (content.isNullOrEmpty()) return
            val restored = GsonUtils.fromJson(content, object : TypeToken<ArrayList<BroadcasterItem>>() {}.type) as ArrayList<BroadcasterItem>?
            restored?.let { list ->
                uiState.update {
                    it.copy(
                        broadcasterList = list.toMutableStateList(),
                    )
                }
            }
        } catch (exception: Exception) {
            AppLogger.error("【GetData】The get Store error is $exception",)
        }
    }

    /**
     * page-- undoes the page step, so a failed refresh moves page from 1 to 0 while a failed
     * load-more stays at 1 or higher; only the refresh case can retry.
     */
    private fun handleLoadError(exception: Exception) {
        page--
        AppLogger.warn( exception.toString())
        // isLoading is cleared before retrying because fetchPage returns early while it is true;
        // e.g. three failed refreshes retry, and the fourth shows the load error.
        if (page == 0 && uiState.value.broadcasterList.isEmpty() && retryCount < 3) {
            BroadcasterWallRepository.stateHolder.update {
                it.copy(isLoading = false)
            }
            uiState.update { it.copy(isLoading = false) }
            retryCount++
            reload(false)
        } else {
            uiState.update {
                it.copy(
                    isLoading = false,
                    isRefreshing = false,
                    loadError = Utils.getApp().getString(R.string.data_load_failed),
                )
            }
            // A null message or one mentioning a cancelled job shows no error to the user.
            if (exception.message != null && !exception.message!!.contains("Job was cancelled")) {
                ApiErrorUtil.showGenericError(exception)
            }
        }
    }

    private fun shouldUseCache(): Boolean = page == 1 && cache

    private suspend fun fetchPage(isLoadMore: Boolean) {
        // Blocks overlapping fetches, so a load-more asked for during a refresh is dropped rather
        // than queued.
        if (uiState.value.isLoading) return
        // Records the job that is running this fetch, so a country change can cancel it.
        fetchJob = currentCoroutineContext()[Job]

        try {
            if (isLoadMore) {
                page++
            } else {
                uiState.update {
                    it.copy(
                        isRefreshing = true,
                        hasNoMore = false,
                    )
                }
                page = 1
            }

            uiState.update { it.copy(isLoading = true) }

            // Page size is fixed at 20; the region argument is replaced by indexCountrySelect
            // whenever that is non-empty, e.g. "All" on the default wall.
            val searchOptions = BroadcasterWallSearchOptions(
                20,
                page,
                withTags,
                withSubTags,
                tag,
                category, region,
            )
            val selectedRegion = uiState.value.indexCountrySelect
            if (selectedRegion.isNotEmpty()) searchOptions.region = selectedRegion
            val result =  ApiService.apiService.wallSearch(data = searchOptions)


            if (isLoadMore) {
                val accessListItems = uiState.value.broadcasterList
                val accessUserIds = accessListItems.map { it.userId }
                // Items already on this wall are filtered out. A page whose entries were all there
                // already sets hasNoMore.
                val newItems = result.filterNot { accessUserIds.contains(it.userId) }

                // New rows are appended after the existing ones, and isRefreshing is left as it
                // was.
                uiState.update { currentState ->
                    currentState.copy(
                        broadcasterList = (currentState.broadcasterList.toList() + newItems).toMutableStateList(),
                        isLoading = false,
                        loadError = null,
                        hasNoMore = newItems.isEmpty(),
                    )
                }
            } else {
                // A refresh replaces the whole list, and an empty first page marks the wall as
                // having no more.
                uiState.update {
                    it.copy(
                        broadcasterList = result.toMutableStateList(),
                        isLoading = false,
                        isRefreshing = false,
                        loadError = null,
                        hasNoMore = result.isEmpty(),
                    )
                }

                // Stored only after a successful first page on a wall created with the cache flag.
                if (shouldUseCache()) {
                    val json = GsonUtils.toJson(result)
                    ResponseCache.store(buildCacheKey(), json)
                }
            }
        } catch (e: CancellationException) {
            // Clears isLoading so later fetches are not blocked, then rethrows so the cancellation
            // still ends the coroutine; page is not rolled back here.
            uiState.update { it.copy(isLoading = false) }
            throw e
        } catch (e: Exception) {
            handleLoadError(e)
        }
    }

    private fun buildCacheKey(): String {
        val prefix = "1d168d46-f907-4c7c-abf9-ea81df597e8d".ensureLeadingSlash()
        // Combines a fixed prefix with tag, category and region; a null region appears in the key
        // as the text "null".
        return ResponseCache.buildKey("${prefix}}_${tag}_${category}_$region")
    }

    private fun observeUserStatus() {
        // Events that are not maps, an empty list, or a wall other than the one Navigator points
        // at are ignored.
        loadJob = OnlineStatusMonitor.getEvents().onEach { onlineIds ->
            if (onlineIds !is Map<*, *>) return@onEach
            if (uiState.value.broadcasterList.isEmpty()) return@onEach
            val name = "${Navigator.wallCategory}-${Navigator.wallTag}"
            val currentCategoryKey = "${category}-${tag}"
            if (currentCategoryKey != name) return@onEach
            var firstSymbol = false
            var countOnline = 0
            // Status is written onto the existing item objects; the map only collects them into a
            // new list.
            val updatedItems = uiState.value.broadcasterList.map { item ->
                if (onlineIds.containsKey(item.userId)) {
                    val newStatus = onlineIds[item.userId] as String
                    // firstSymbol marks that at least one status differed, and only the first such
                    // change is logged.
                    if (item.status != newStatus && !firstSymbol) {
                        firstSymbol = true
                        AppLogger.debug("用户在线状态变更--->${item.nickname}-->${item.status} to $newStatus",)
                    }
                    item.status = newStatus
                    countOnline++
                }
                item
            }
            // A new state is emitted only when some status actually changed, which avoids needless
            // recomposition.
            if (firstSymbol) {
                AppLogger.debug("$name 用户在线状态变更--->刷新",)
                uiState.update {
                    it.copy(broadcasterList = updatedItems.toMutableStateList())
                }
            } else {
                val message = "$name 用户在线状态未变更--->不刷新"
                AppLogger.debug(message)
            }
        }.launchIn(viewModelScope)
    }


    private fun restartRefreshDelay() {
        // scrollTop is raised, then lowered again after 1500 ms (500*3), so the flag works as a
        // short pulse.
        uiState.update {
            it.copy(scrollTop = true)
        }
        // 恢复1500ms后的更新
        viewModelScope.launch {
            delay(500*3)
            uiState.update {
                it.copy(scrollTop = false)
            }
        }
    }

    fun loadNextPage() {
        // Runs as a load-more fetch, so the page number advances and duplicate users are dropped.
        viewModelScope.launch {
            fetchPage(true)
        }
    }

    fun reload(scrollTop: Boolean = false) {
        // Not cancelled here; if a fetch is already in flight, the isLoading guard turns this call
        // into a no-op.
        viewModelScope.launch {
            if (scrollTop) {
                restartRefreshDelay()
            }
            fetchPage(false)
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
    }

    // 处理可见项变化
    fun reportVisibleUsers(firstIndex: Int, lastIndex: Int) {
        // Both indexes are inclusive: an empty range reports nothing, a single visible row is
        // reported.
        if(lastIndex<firstIndex){
            return
        }
            val visibleUserIds = mutableListOf<String>()
        // Indexes past the list end are skipped, e.g. 18..22 on a 20-item list reports only rows
        // 18 and 19.
        for (i in firstIndex..lastIndex) {
            if (i < uiState.value.broadcasterList.size) {
                visibleUserIds.add(uiState.value.broadcasterList[i].userId)
            }
        }
        // forceRestart is false, so the monitor is asked to keep any monitoring it already has
        // running.
        OnlineStatusMonitor.startMonitoring(visibleUserIds, forceRestart = false)
     }

}
