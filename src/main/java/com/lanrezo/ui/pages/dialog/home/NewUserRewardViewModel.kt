/*
 * Drives the new-user reward dialog for one promotion item supplied through an assisted factory.
 * On creation it puts the item into the state flow, refreshes payment channels in a coroutine when
 * none are cached, and starts collecting global events at once. Each discount event rewrites the
 * item's remaining time, so the dialog counts down from the shared event stream. The collecting
 * job is kept so onCleared can cancel it.
 */
package com.lanrezo.ui.pages.dialog.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dialog.migrate.NewUserRewardViewState
import app.support.AppLogger
import app.support.EventDispatcher
import app.user.PayChannelLogic
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData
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

@HiltViewModel(assistedFactory = NewUserRewardViewModel.Factory::class)
class NewUserRewardViewModel @AssistedInject constructor(
    @Assisted private val coinGoodsGetPromotionData: CoinGoodsGetPromotionData,
) : ViewModel() {

    /**
     * The promotion item is passed in at creation through this factory rather than injected.
     */
    @AssistedFactory
    interface Factory {
        fun create(itemData: CoinGoodsGetPromotionData) : NewUserRewardViewModel
    }

    val uiState = MutableStateFlow(NewUserRewardViewState())


    private var collectJob: Job? = null

    init {
        AppLogger.error("RewardActivityViewModel init")
                // Runs before observeDiscountEvents starts, so promotionData is already set when
                // the event handler dereferences it with !!.
                uiState.update {
                    it.copy(
                        promotionData = coinGoodsGetPromotionData
                    )
                }

                viewModelScope.launch {
                    logFetchData()

                    // Refreshes only when the cached channel result is null or its list is empty,
                    // so a loaded list is reused.
                    val payChannelData = PayChannelLogic.getState().value.coinPayChannelGetResult
                    if (payChannelData?.channelList.isNullOrEmpty()) {
                        PayChannelLogic.refreshChannel()
                    }

                }
                observeDiscountEvents()

    }

    private fun logFetchData() {

        AppLogger.debug("RewardActivityViewModel::getData")
    }

    private fun observeDiscountEvents() {
        collectJob = EventDispatcher.eventFlow
            .onEach { event ->
                if (event.name == "EVENT_PROMOTION_DIALOG_USER_DISCOUNT") {
                    // The event value must be a numeric String within Int range; it replaces
                    // surplusMillisecond on a copy of the current item.
                    uiState.update {
                        it.copy(
                            promotionData = it.promotionData!!.copy(
                                surplusMillisecond = (event.value as String).toInt()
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
