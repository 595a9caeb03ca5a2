/*
 * Keeps one observable UI state for the recharge, payment, VIP subscription, broadcaster info,
 * call evaluation and first-shown dialogs in a process-wide singleton, and changes it mostly by
 * copying the current value with a few fields replaced. The suspend loaders fetch coin lists,
 * store the Gson-serialized responses in ResponseCache and then put them in state. The show
 * methods launch on AppScope, load a list first when it is missing, and only then raise the dialog
 * flag. showDialog routes tagged requests with loosely typed args to these methods, and
 * onTagSelected routes the same tags to their reset methods. callStatus is set to 0 when cleared,
 * 1 when a call result arrives and 2 once a score is set.
 */
package app.ui.lazylist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.api.ApiService
import cache.ResponseCache
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.R
import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.PaymentArgs
import com.lanrezo.data.models.VideoCallResult
import config.AppConfig
import config.PaymentConfig
import config.SignatureKey
import app.dialog.migrate.HomeDialogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.PreferenceStore
import app.userinit.AppScope
import app.support.AppLogger
import app.support.ensureLeadingSlash
import app.support.ToastHelper
import app.user.LoadingController
import app.user.UserStateManager

/**
 * 充值弹窗 ViewModel
 */
object CoinRechargeViewModel2 {

    /**
     * Exposed as MutableState, so callers can also write it; the methods here replace it through
     * copy, except that the subscription loaders also set showPrice on the list items in place.
     */
    private val _state = mutableStateOf(CoinRechargeUiState())
    val state: MutableState<CoinRechargeUiState> get() = _state

    /**
     * 获取充值列表
     */
    suspend fun loadCoinsList(showLoading: Boolean = true) {
        // A non-null result is cached under the signature key and then put in state, so the cache
        // and the state hold the same list. A null result leaves coinsList unchanged. Exceptions
        // are caught here and shown as a toast, so callers carry on as if loading had finished.
        try {
            if (showLoading) LoadingController.show()
            val result = ApiService.apiService.goodsSearch(data = PaymentConfig.getPayParams())
            // Runs on both paths, even when showLoading was false and the loader was never shown.
            LoadingController.hide()
            result?.let {
                val key = SignatureKey.getSignature()
                val jsonResp = GsonUtils.toJson(result)
                ResponseCache.store(key, jsonResp)
                _state.value = _state.value.copy(coinsList = result)
            }
        } catch (e: Exception) {
            LoadingController.hide()
            AppLogger.info("CoinRechargeViewModel:: error is $e")
            ToastHelper.showToast(R.string.an_error_occurred)
        }
    }

    /**
     * 获取广播邀请充值列表
     */
    private suspend fun loadInvitationCoins(
        broadcasterId: String,
        invitationId: String,
        showLoading: Boolean = true
    ) {
        // Follows the same pattern as loadCoinsList, but the request is fixed to pay channel "GP"
        // and the given invitation id.
        try {
            if (showLoading) LoadingController.show()
            val params = mapOf("payChannel" to "GP", "invitationId" to invitationId)
            val result = ApiService.apiService.broadcasterInvitation(data = params)
            LoadingController.hide()
            result?.let {
                // The key combines a fixed path with the query form of the same params map sent in
                // the request, so each invitation id gets its own cache entry.
                val cacheKey =
                    ResponseCache.buildKey(
                        "229b7ba6-51c2-442b-b81a-74b1d06d75e6".ensureLeadingSlash() +
                                ResponseCache.toQuery(params)
                    )
                val jsonResp = GsonUtils.toJson(result)
                ResponseCache.store(cacheKey, jsonResp)
                // broadcasterId is stored with the list so that invitationRecharge can tell which
                // broadcaster the cached list belongs to.
                _state.value =
                    _state.value.copy(broadcasterId = broadcasterId, invitationCoins = result)
            }
        } catch (e: Exception) {
            LoadingController.hide()
            AppLogger.info("CoinRechargeViewModel:: error is $e")
            ToastHelper.showToast(R.string.an_error_occurred)
        }
    }

    fun showError(message: String) {
        _state.value = _state.value.copy(
            showError = true,
            errorMessage = message
        )
    }

    fun dismissError() {
        // Only the flag is cleared; errorMessage keeps the last text until the next showError.
        _state.value = _state.value.copy(showError = false)
    }

    /**
     * 显示支付中
     */
    fun showPayment(paymentArgs: PaymentArgs) {
        AppLogger.info("price of contentOfPaymentData is ${paymentArgs.price}")
        _state.value =
            _state.value.copy(showPayment = true, paymentArgs = paymentArgs)
    }

    /**
     * 隐藏支付中
     */
    fun dismissPayment() {
        // paymentArgs is cleared as well, so the state holds no arguments while the payment view
        // is hidden.
        _state.value = _state.value.copy(showPayment = false, paymentArgs = null)
    }

    /**
     * 按来源显示充值列表
     */
    fun rechargeFromSource(paySource: String) {
        showRechargeDialog(paySource)
    }

    /**
     * 显示充值列表
     */
    fun showRechargeDialog(rechargePaySource: String) {
        // The load finishes before the flag is set in the same coroutine, so the dialog opens only
        // after loadCoinsList returns. Because loadCoinsList catches its own errors, the dialog
        // still opens after a failed fetch. rechargeType 0 selects the regular list and 1 the
        // invitation list.
        AppScope.scope.launch {
            if (_state.value.coinsList.isNullOrEmpty()) loadCoinsList()
            _state.value = _state.value.copy(
                showRechargeDialog = true,
                rechargeType = 0,
                rechargePaySource = rechargePaySource
            )
        }
    }

    /**
     * 隐藏充值列表
     */
    fun dismissRecharge() {
        resetRecharge()
    }

    fun resetRecharge() {
        _state.value = _state.value.copy(
            showRechargeDialog = false,
            rechargePaySource = null
        )
    }

    /**
     * 广播邀请充值列表页面
     */
    fun invitationRecharge(broadcasterId: String, invitationId: String, paySource: String) {
        AppScope.scope.launch {
            // check link is valid
            val check =
                ApiService.apiService.checkBroadcasterInvitation(data = mapOf("invitationId" to invitationId))
            // Only an explicit true passes. A null or false result shows the invalid-link toast
            // and returns before the dialog state is touched.
            if (check != true) {
                ToastHelper.showToast(R.string.recharge_link_invalid)
                return@launch
            }
            // The list is reloaded when the cached list is empty or belongs to another
            // broadcaster. For example, if the stored broadcasterId is "A", a call for "B" reloads
            // before the dialog is shown.
            if (_state.value.invitationCoins?.isEmpty() == true
                || _state.value.broadcasterId != broadcasterId
            ) loadInvitationCoins(broadcasterId, invitationId)
            _state.value = _state.value.copy(
                showRechargeDialog = true,
                rechargeType = 1,
                rechargePaySource = paySource
            )
        }
    }

    /**
     * 显示VIP订阅
     */
    fun showVipSubscription() {
        _state.value = _state.value.copy(showVipSubscription = true)
    }

    /**
     * 隐藏VIP订阅
     */
    fun dismissVipSubscription() {
        _state.value = _state.value.copy(showVipSubscription = false)
    }

    /**
     * 显示评价
     */
    fun showEvaluate() {
        _state.value = _state.value.copy(showEvaluate = true)
        // 异步刷新一次订阅价格
        refreshSubscriptionPrices()
    }

    /**
     * 隐藏评价
     */
    fun dismissEvaluate() {
        // The VIP subscription is dismissed through HomeDialogManager before the evaluate flag is
        // cleared.
        HomeDialogManager.dismissVipSubscription()
        _state.value = _state.value.copy(showEvaluate = false)
    }

    /**
     * 评价应用
     */
    fun setScore(score: Int) {
        // Status 2 marks a call that has been scored; submitEvaluation later sends this score.
        _state.value = _state.value.copy(callStatus = 2, score = score)
    }

    fun submitEvaluation(tags: List<String>) {
        AppScope.scope.launch {
            // A missing channel sends an empty name. The score is whatever the state holds when
            // the coroutine runs, so setScore needs to have run first.
            val channelName = _state.value.callChannel?.channelName ?: ""
            val result = ApiService.apiService.evaluateSubmit(
                data = mapOf(
                    "channelName" to channelName,
                    "score" to _state.value.score,
                    "tags" to tags
                )
            )
            // Only an explicit true counts as success. clearCall then returns callStatus to 0 and
            // drops the result and the channel.
            if (result == true) {
                clearCall()
                ToastHelper.showToast(R.string.evaluate_success)
            } else {
                ToastHelper.showToast(R.string.evaluate_failed)
            }
        }
    }

    /**
     * Follows the same load-then-show order as showRechargeDialog, and sets rechargeType 0 so the
     * info dialog works with the regular coin list.
     */
    fun showBroadcasterInfo(paySource: String, nickName: String?, avatarUrl: String) {
        // 如果数据未加载，先加载币种
        AppScope.scope.launch {
            if (_state.value.coinsList.isNullOrEmpty()) {
                loadCoinsList()
            }
            _state.value = _state.value.copy(
                rechargeType = 0,
                showBroadcasterInfo = true,
                infoPaySource = paySource,
                nickName = nickName,
                avatarUrl = avatarUrl
            )
        }
    }

    fun dismissBroadcasterInfo() {
        _state.value = _state.value.copy(
            showBroadcasterInfo = false,
            infoPaySource = null,
            nickName = null,
            avatarUrl = null
        )
    }

    fun markBeenShown() {
        // 持久化
        PreferenceStore.putBoolean("isBeenShown", true)
        _state.value = _state.value.copy(isBeenShown = true)
    }

    fun isBeenShown(): Boolean {
        // Returns true for the review package whatever the stored flag says.
        return PreferenceStore.getBoolean("isBeenShown", false) || UserStateManager.isReviewPackage()
    }

    fun clearCall() {
        _state.value = _state.value.copy(
            callStatus = 0,
            callResult = null,
            callChannel = null
        )
    }

    /**
     * Called only from showDialog for a call result, always with status 1.
     */
    private fun updateCall(callStatus: Int, callResult: VideoCallResult, callChannel: CallChannel) {
        _state.value = _state.value.copy(
            callStatus = callStatus,
            callResult = callResult,
            callChannel = callChannel
        )
    }

    /*订阅*/
    suspend fun loadSubscriptionCoins() {
        // Each item is given type "99" and a display price for "GP". A null result is stored as an
        // empty list, so subscriptionCoins is non-null after this call.
        val params = mapOf("payChannel" to "GP")
        val result = ApiService.apiService.getSubscription(data = params)
        if (!result.isNullOrEmpty()) {
            result.forEach {
                it.type = "99"
                val showPrice = it.getPriceStr("GP")
                AppLogger.error("subscription Billing show price:$showPrice")
                it.showPrice = showPrice
            }
        }
        _state.value = _state.value.copy(
            subscriptionCoins = result ?: emptyList()
        )
    }

    fun refreshSubscriptionPrices() {
        // Runs on the IO dispatcher and writes state from there. The items of the current list get
        // their prices recomputed in place, and then the state is assigned again with that same
        // list.
        AppScope.scope.launch(Dispatchers.IO) {
            val sourceList = _state.value.subscriptionCoins
            AppLogger.error("refreshSubscriptionShowPrice list is nullOrEmpty:${sourceList.isNullOrEmpty()}")
            // 没有数据或数据为空，直接设为空列表
            if (sourceList.isNullOrEmpty()) {
                _state.value = _state.value.copy(subscriptionCoins = emptyList())
                return@launch
            }
            _state.value.subscriptionCoins?.forEach {
                val showPrice = it.getPriceStr("GP")
                AppLogger.error("subscription Billing show price:$showPrice")
                it.showPrice = showPrice
            }
            _state.value = _state.value.copy(subscriptionCoins = _state.value.subscriptionCoins)
        }
    }

    fun showDialog(tag: String, args: Any? = null) {
        AppLogger.info("show dialog tag is $tag args：$args")
        try {
            when {
                // A null args falls back to the default pay source. A non-String args makes the
                // cast throw; the catch below logs it and no dialog opens.
                tag == AppSettings.DialogTagSet.recharge -> {
                    //充值
                    val paySource = (args ?: AppConfig.defaultPaySource()) as String
                    showRechargeDialog(paySource)
                }

                tag == AppSettings.DialogTagSet.broadcasterInfo -> {
                    //显示主播详情
                    if (args is Map<*, *>) {
                        // Missing keys fall back to defaults, but a present value of the wrong
                        // type throws and is caught below. Args that are not a map are ignored.
                        val paySource = (args["paySource"] ?: AppConfig.defaultPaySource()) as String
                        val nickName = (args["nickName"] ?: "") as String
                        val avatarUrl = (args["avatarUrl"] ?: "") as String
                        showBroadcasterInfo(paySource, nickName, avatarUrl)
                    }
                }

                tag == AppSettings.DialogTagSet.videoCallResult -> {
                    //通话结果
                    if (args is Map<*, *>) {
                        // Both keys are required. A missing key gives null, the cast to a non-null
                        // type throws, and the catch below only logs it.
                        val callResult = args["result"] as VideoCallResult
                        val callChannel = args["channel"] as CallChannel
                        updateCall(1, callResult, callChannel)
                    }
                }

                tag == AppSettings.DialogTagSet.evaluate -> {
                    // A null args gives a score of 1.
                    val score = (args ?: 1) as Int
                    setScore(score)
                }

                tag == AppSettings.DialogTagSet.beenShown -> {
                    // 持久化
                    markBeenShown()
                }

                else -> {}
            }
        } catch (e: Exception) {
            AppLogger.error("show global dialog error: $e")
        }
    }

    /**
     * Each tag is mapped to the action that undoes its showDialog branch; call-result and evaluate
     * both clear the call state.
     */
    fun onTagSelected(tag: String) {
        when {
            tag == AppSettings.DialogTagSet.recharge -> {
                resetRecharge()
            }

            tag == AppSettings.DialogTagSet.broadcasterInfo -> {
                dismissBroadcasterInfo()
            }

            tag == AppSettings.DialogTagSet.videoCallResult ||
                    tag == AppSettings.DialogTagSet.evaluate -> {
                clearCall()
            }

            tag == AppSettings.DialogTagSet.beenShown -> {
                clearBeenShown()
            }

            else -> {}
        }
    }

    fun clearBeenShown() {
        // Only the in-memory flag is reset. The stored preference stays true, so isBeenShown still
        // returns true afterwards.
        _state.value = _state.value.copy(
            isBeenShown = false
        )
    }
}
