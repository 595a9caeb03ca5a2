/*
 * Keeps the ranking screen's state in one StateFlow and fills it from two ranking searches of 50
 * entries each, one with broadcaster options and one with user params. A load starts when the view
 * model is created and can be started again through loadRankData. Each run clears isLoaded, runs
 * the two fetches one after the other, then sets isLoaded and picks loadError from the models held
 * in state. Each fetch reports its own failures through ApiErrorUtil and changes state only when
 * it gets rank data.
 */
package com.lanrezo.ui.pages.rank

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.support.AppLogger
import app.support.getStringResource
import apierror.ApiErrorUtil
import apierror.ApiException
import com.lanrezo.R
import com.lanrezo.data.arguments.BroadcasterRankingSearchOptions
import com.lanrezo.data.arguments.UserRankingSearchParams
import com.lanrezo.data.models.RankingSearchModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import rankpage.RankState

@HiltViewModel
class RankViewModel @Inject constructor() : ViewModel() {

    private val _uiState = MutableStateFlow(RankState())

    val uiState: MutableStateFlow<RankState>
        get() = _uiState


    /**
     * The first load starts at construction, so the state has isLoaded false from the start.
     */
    init {
        loadRankData()
    }

    private suspend fun fetchCharmRank() {
        AppLogger.debug("getRankDataOfCharm:: Start to fetch rank data")
        try {
                val rankOfCharm: RankingSearchModel? = ApiService.apiService.rankingSearch(
                    data = BroadcasterRankingSearchOptions(count = 50)
                )
            AppLogger.info("getRankDataOfCharm:: The result of rank is $rankOfCharm")
            val rankDataOfCharm = rankOfCharm?.rankData
            // A null response or null rankData skips the update, so any charm data from an earlier
            // run stays.
            if (rankDataOfCharm != null) {
                // New rows replace those already held, so each loadRankData call
                // shows only the latest list.
                _uiState.update { previousState ->
                    previousState.copy(
                        completeModelOfCharm = rankOfCharm,
                        rankDataOfCharm = rankDataOfCharm
                    )
                }
            }

        } catch (e: ApiException) {
            // ApiException is caught before Exception, so API errors reach showApiError rather
            // than the generic handler.
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            ApiErrorUtil.showGenericError(e)
        }
    }

    private suspend fun fetchRichRank() {
        AppLogger.debug("getRankDataOfRich:: Start to fetch rank data")
        try {

            val rankOfRich: RankingSearchModel? = ApiService.apiService.rankingSearch(data = UserRankingSearchParams(count = 50))
            AppLogger.info("getRankDataOfRich:: The result of rank is $rankOfRich")
            val rankDataOfRich = rankOfRich?.rankData

            if (rankDataOfRich != null) {
                _uiState.update { previousState ->
                    previousState.copy(
                        completeModelOfRich = rankOfRich,
                        rankDataOfRich = rankDataOfRich
                    )
                }
            }

        } catch (e: ApiException) {
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            ApiErrorUtil.showGenericError(e)
        }
    }

    fun loadRankData() {
        // This is set before the coroutine starts, so observers see loading at once.
        _uiState.update { it.copy( isLoaded = false) }

       viewModelScope.launch {

            // Each fetch catches its own exceptions, so a failed charm fetch does not stop the
            // rich fetch.
            fetchCharmRank()
            fetchRichRank()

            uiState.update { previousState ->
                previousState.copy(
                    isLoaded = true,
                    loadError =  if (previousState.completeModelOfRich != null && previousState.completeModelOfCharm != null) {
                        null
                    } else getStringResource(R.string.an_error_occurred)
                )
            }
        }
    }
}
