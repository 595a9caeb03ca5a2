/*
 * Drives the reward activity dialog for one special-offer item supplied through an assisted
 * factory. On creation it stores the item in the state flow, then in a coroutine refreshes payment
 * channels when none are cached, and only after that starts collecting global events. Each
 * activity event replaces the item's remaining time. The collecting job is kept so onCleared can
 * cancel it.
 */
package com.lanrezo.ui.pages.dialog.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dialog.migrate.RewardActivityViewState
import app.support.AppLogger
import app.support.EventDispatcher
import app.user.PayChannelLogic
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel(assistedFactory = RewardActivityViewModel.Factory::class)
class RewardActivityViewModel @AssistedInject constructor(
    @Assisted private val activityItem: CoinGoodsGetGoodsLastSpecialOfferV2Data,
) : ViewModel() {

    @AssistedFactory
    interface Factory {
        /**
         * The offer item is passed in at creation through this factory rather than injected.
         */
        fun create(itemData: CoinGoodsGetGoodsLastSpecialOfferV2Data) : RewardActivityViewModel
    }

    val uiState = MutableStateFlow(RewardActivityViewState())


    private var collectJob: Job? = null

    init {
        AppLogger.error("RewardActivityViewModel init")
                // Set synchronously in init, so activityItemReal is non-null by the time the event
                // handler dereferences it with !!.
                uiState.update {
                    it.copy(
                        activityItemReal = activityItem
                    )
                }

                viewModelScope.launch {
                    logFetchData()

                    // Refreshes only when the cached channel result is null or its list is empty.
                    val payChannelData = PayChannelLogic.getState().value.coinPayChannelGetResult
                    if (payChannelData?.channelList.isNullOrEmpty()) {
                        PayChannelLogic.refreshChannel()
                    }

                    // Collection begins only after the channel check, and after refreshChannel
                    // returns when it is called, so activity events sent earlier are not applied.
                    observeActivityEvents()

                }

    }

    private fun logFetchData() {

        AppLogger.debug("RewardActivityViewModel::getData")
    }

    private fun observeActivityEvents() {
        collectJob = EventDispatcher.eventFlow
            .onEach { event ->
                if (event.name == "EVENT_PROMOTION_DIALOG_ACTIVITY") {
                    // The event value must be a String.
                    uiState.update {
                        // The String event value is stored unchanged as remainMilliseconds; a
                        // non-String value makes the cast throw inside the collector.
                        it.copy(
                            activityItemReal = it.activityItemReal!!.copy(
                                remainMilliseconds = event.value as String
                            )
                        )
                    }
                }
            }
            .launchIn(viewModelScope)
    }


    /**
     * viewModelScope is cancelled on clear as well, so this cancel stops the same collector from
     * the ViewModel's side.
     */
    override fun onCleared() {
        collectJob?.cancel()
    }


}
