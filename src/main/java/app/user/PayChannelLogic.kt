/*
 * Caches the payment channel list fetched from the API in a single Compose state object and routes
 * a product purchase to a channel. showPaymentDialog shows loading and fetches channels only if
 * none are cached. chooseGoods then falls back to Google Play, opens a chooser dialog, or creates
 * an order directly. refreshChannel replaces the cache only with a non-empty list, and the getters
 * derive the preselected channel, its index and the best coin bonus from the same cached result.
 * isStrongGuideSwitched can end any payment path early.
 */
package app.user

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.api.ApiService
import app.userinit.AppScope
import app.support.AppLogger
import app.ui.lazylist.CoinRechargeViewModel2
import com.lanrezo.data.models.CoinPayChannelGetResult
import com.lanrezo.data.models.PaymentArgs
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import kotlinx.coroutines.launch

object PayChannelLogic {
    /**
     * Shared by every caller and exposed to the UI through getState, so writes here recompose
     * observers; it starts with no cached result.
     */
    private var state = mutableStateOf(PayChannelState())

    /**************
     * Operate PayChannelState *
     **************/
    private fun updateState(result: CoinPayChannelGetResult?) {
        // copy with one positional argument replaces coinPayChannelGetResult, including with null.
        state.value = state.value.copy(result)
        AppLogger.info("PayChannelLogic::setNewValue::$result")
    }

    /**************
     * Payment Logic *
     **************/
    /**
     * Pays for the selected product. With several channels the user picks one;
     * with a single channel an order is created through it.
     * @param  paymentArgs the selected product
     **/
    private suspend fun chooseGoods(
        paymentArgs: PaymentArgs,
        onShowPaymentDialog: () -> Unit,
    ) {
        val channels = state.value.coinPayChannelGetResult?.channelList.orEmpty()

        // An empty or missing list falls back to Google Play unless the strong guide switch ends
        // the flow.
        if (channels.isEmpty()) {
            AppLogger.info("No payment method available.")
            if (isStrongGuideSwitched()) return
            PaymentViewModel.payWithGooglePlay(paymentArgs)
        } else if (channels.size > 1) {
            // Multiple payment methods, let users choose
            CoinRechargeViewModel2.showPayment(paymentArgs)
            onShowPaymentDialog()
            LoadingController.hide()
            AppLogger.info("The goods id you selected is ${paymentArgs.code}")
        } else {
            val coinPayChannelGetResult = state.value.coinPayChannelGetResult!!
            val channel =
                coinPayChannelGetResult.channelList!![0]
            // Only these store-billing channels are gated by the strong guide switch; any other
            // single channel goes straight to order creation.
            if (channel.payChannel == "IAP" || channel.payChannel == "GP") {
                if (isStrongGuideSwitched()) return
            }
            // Single payment method
            AppLogger.info(
                "The goods id you selected is ${paymentArgs.code}, and the payment method is ${channel.payChannel}"
            )

            PaymentViewModel.createRechargeOrder(paymentArgs, channel)
        }
    }

    /**
     * Has side effects: when the strategy's strong-guide flag is set, it hides loading and
     * dismisses the recharge view before returning true, so callers only need to return.
     */
    fun isStrongGuideSwitched(): Boolean {
        val strategyResult = UserStateManager.getState.strategyData
        if (
            strategyResult != null &&
            strategyResult.isSwitchStrongGuide
        ) {
            LoadingController.hide()
            CoinRechargeViewModel2.dismissRecharge()
            return true
        } else {
            return false
        }
    }

    /**********************
     * Computed Properties *
     **********************/
    fun getMaxCoinPercent(data: CoinGoodsGetGoodsLastSpecialOfferV2Data): Int {
        val channels = state.value.coinPayChannelGetResult?.channelList.orEmpty()

        var maxCoinPercent = 0
        val extraCoinPercent = data.extraCoinPercent
        val thirdpartyCoinPercent = data.thirdpartyCoinPercent

        if (channels.isEmpty()) {
            maxCoinPercent = if (extraCoinPercent > thirdpartyCoinPercent) {
                extraCoinPercent
            } else {
                thirdpartyCoinPercent
            }
        } else {
            if (extraCoinPercent > thirdpartyCoinPercent) {
                maxCoinPercent = extraCoinPercent
            } else {
                maxCoinPercent = thirdpartyCoinPercent
            }
            // The first channel's promotion ratio wins when it is at least the larger offer
            // percent: extra 10 and third-party 20 with ratio 25 gives 25, while ratio 15 gives
            // 20.
            if (maxCoinPercent <= channels[0].promotionPresentCoinRatio) {
                maxCoinPercent = channels[0].promotionPresentCoinRatio
            }
        }
        return maxCoinPercent
    }

    fun getState(): MutableState<PayChannelState> {
        return state
    }

    fun getSelectedPayChannel(): String {
        var selectedPayChannel = ""
        val coinPayChannelGetResult = state.value.coinPayChannelGetResult
        val chooseChannel =
            coinPayChannelGetResult?.extra?.chooseChannel
        // Returns the cached chooseChannel only if some channel in the list has that name,
        // otherwise an empty string.
        if (
            coinPayChannelGetResult?.extra == null ||
            chooseChannel == null || chooseChannel.isEmpty()
        ) {
        } else {
            val channels =
                coinPayChannelGetResult.channelList.orEmpty()
            selectedPayChannel =
                channels.find { it.payChannel == chooseChannel }?.payChannel.orEmpty()
        }
        return selectedPayChannel
    }

    fun getLastPaymentIndex(): Int {
        var lastPaymentIndex = 0
        val coinPayChannelGetResult = state.value.coinPayChannelGetResult
        val chooseChannel =
            coinPayChannelGetResult?.extra?.chooseChannel

        if (
            coinPayChannelGetResult?.extra == null ||
            chooseChannel == null || chooseChannel.isEmpty()
        ) {
        } else {
            // indexOfFirst gives -1 when chooseChannel is not in the list; the 0 fallback applies
            // only when channelList is null, and 0 is also the result when no choice is stored.
            lastPaymentIndex =
                coinPayChannelGetResult.channelList?.indexOfFirst { it.payChannel == chooseChannel }
                    ?: 0
            AppLogger.info("lastPaymentIndex:$lastPaymentIndex")
        }
        return lastPaymentIndex
    }

    fun showPaymentDialog(
        paymentArgs: PaymentArgs,
        onShowPaymentDialog: () -> Unit = {}
    ) {
        AppScope.scope.launch {
            try {
                LoadingController.show()
                // Channels are fetched once and reused; a null API result leaves the cache empty,
                // so the next call fetches again.
                if (
                    state.value
                        .coinPayChannelGetResult == null
                ) {
                    val api = ApiService.apiService
                    val coinPayChannelGetResult = api.getPayChannel()
                    updateState(coinPayChannelGetResult)
                }
                chooseGoods(paymentArgs, onShowPaymentDialog)
            } catch (e: Exception) {
                AppLogger.error(
                    "[choiceGoods] ApiErrorUtil::showShort::${
                        e.message
                    },${e.stackTrace}}"
                )
                // A failure in the fetch or in chooseGoods ends in the same Google Play fallback
                // unless the strong guide switch applies.
                if (isStrongGuideSwitched()) return@launch
                PaymentViewModel.payWithGooglePlay(paymentArgs)
            }
        }
    }

    suspend fun refreshChannel() {
        try {
            val api = ApiService.apiService
            val result = api.getPayChannel()
            // Unlike showPaymentDialog, a null or empty answer keeps the previous cache rather
            // than clearing it; errors are logged and not rethrown.
            if (result?.channelList?.isNotEmpty() == true) {
                updateState(result)
            } else {
                AppLogger.info("No payment method available in `refreshChannel`.")
            }
        } catch (e: Exception) {
            AppLogger.error(
                "[refreshChannel] ApiErrorUtil::showShort::${
                    e.message
                },${e.stackTrace}}"
            )
        }
    }
}
