/*
 * Backs the coin recharge screen with one state flow that event handlers and user actions update
 * in place. Events delivered through the inherited observeEvents either set the promotion
 * countdown or start refreshCoins. selectItem sends a tapped item either to the VIP subscription
 * or to the payment dialog. Channel selection state comes from PaymentChannelViewModel.
 */
package com.lanrezo.ui.pages.coin

import androidx.lifecycle.viewModelScope
import app.coin.CoinRechargeState
import app.ui.lazylist.CoinRechargeViewModel2
import app.user.PayChannelLogic
import app.user.UserManager
import com.lanrezo.data.models.CoinsListResult
import com.lanrezo.ui.pages.dialog.PaymentChannelViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
open class CoinRechargeViewModel @Inject constructor() : PaymentChannelViewModel() {
    /**
     * Every change below goes through update with copy, except the selected index, which is
     * written straight into the state's currentIndex holder.
     */
    val uiState = MutableStateFlow(
        CoinRechargeState()
    )

    init {
        observeEvents {
            when (it.name) {
                "EVENT_PROMOTION_DIALOG_USER_DISCOUNT" -> {
                    // The event value must be a numeric String; it is parsed to a Long countdown,
                    // and any other value makes the cast or the parse throw inside the handler.
                    uiState.update { state ->
                        state.copy(
                            promotionCountDown = (it.value as String).toLong()
                        )
                    }
                }

                "EVENT_SOCKET_ON_AVAILABLE_COINS" -> {
                    // 如果有最新的 available_coins 通知，那重新拉取
                    refreshCoins()
                }
            }
        }

    }

    fun selectItem(
        index: Int,
        item: CoinsListResult,
        needCloseDialogWhenClickItem: Boolean,
        paySource: String
    ) {
        uiState.value.currentIndex.value = index
        // Type "99" items open the VIP subscription instead of a payment dialog, and the close
        // flag and paySource go unused for them.
        if (item.type == "99") {
            CoinRechargeViewModel2.showVipSubscription()
        } else {
            viewModelScope.launch {
                PayChannelLogic.showPaymentDialog(item.toPayModel(paySource)) {
                    // Runs in the callback given to showPaymentDialog, so the recharge dialog is
                    // dismissed only when the caller asked for it.
                    if (needCloseDialogWhenClickItem) {
                        CoinRechargeViewModel2.dismissRecharge()
                    }
                }
            }
        }
    }

    fun refreshCoins() {
        viewModelScope.launch {
            try {
                uiState.update {
                    it.copy(
                        isRefreshing = true
                    )
                }
                // The coin fetch runs before the list reload; if either throws, the catch below
                // still clears isRefreshing so the indicator does not stay on.
                UserManager.launchFetchCoins()
                        CoinRechargeViewModel2.loadCoinsList(showLoading = false)
                uiState.update {
                    it.copy(
                        isRefreshing = false
                    )
                }
            } catch (e: Exception) {
                uiState.update {
                    it.copy(
                        isRefreshing = false
                    )
                }
            }
        }
    }
}
