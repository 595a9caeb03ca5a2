/*
 * Drives the home screen: it keeps a HomeViewState in a state flow and fills it from a series of
 * network fetches that run in order when the view model is created. The new-user discount and the
 * special offer each run through the same cycle: fetch into state, show a dialog, then run a
 * one-second countdown job that writes the remaining time back into state and posts it as an
 * event. When the countdown ends, or a fetch fails or returns nothing, the value is cleared from
 * state and its dialog is dismissed. Events from the dispatcher re-run these fetches.
 */
package com.lanrezo.ui.pages.home

import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.route.Navigator
import app.route.Route
import app.support.DateFormatter
import app.support.EventDispatcher
import app.support.NamedValue.Companion.withValue
import app.ui.home.HomeViewState
import app.ui.lazylist.CoinRechargeViewModel2
import app.dialog.migrate.DialogType
import app.dialog.migrate.HomeDialogManager
import app.user.AppConfigManager
import app.user.PayChannelLogic
import app.user.PaymentViewModel
import app.user.SocketManager
import app.user.UserManager
import app.user.UserStateManager
import app.userinit.AppScope
import app.util.ChatRepository
import storage.PreferenceStore
import app.support.AppLogger
import kotlinx.coroutines.Dispatchers
import apierror.ApiErrorUtil
import apierror.ApiException
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.data.models.promotion.CoinGetGoodsLastSpecialOfferV2Options
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionOptions
import com.lanrezo.data.models.promotion.PresentedGetOnce
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject
import viewmodel.EventViewModel

@HiltViewModel
class HomeViewModel @Inject constructor() : EventViewModel() {

    private val _state: MutableStateFlow<HomeViewState> = MutableStateFlow(HomeViewState())
    /**
     * Exposes the same flow instance as _state, so both names read and write one state.
     */
    val uiState: MutableStateFlow<HomeViewState> = _state

    /**
     * Countdown jobs run on AppScope rather than viewModelScope, so they outlive this view model
     * unless onCleared cancels them.
     */
    private var specialOfferTimerJob: Job? = null
    private var userDiscountTimerJob: Job? = null

    /**
     * Guards that make an overlapping call return at once instead of queueing a second request;
     * each is reset in a finally block.
     */
    private var isCoinFetching: Boolean = false
    private var isSpecialOfferFetching: Boolean = false

    init {
        // Observers are registered before any loading so that events posted during startup are
        // handled.
        observeEvents()

        AppLogger.debug("PurchaseLogic.checkPurchasesHistory() HomePage init")
        PaymentViewModel.initialize()

        // A missing config list sends the user back to Splash, but init still connects the socket
        // and starts loading.
        if (AppConfigManager.getAppConfigList() == null) {
            AppLogger.info("LanreZoViewModel::init configList null")
            Navigator.navigateClearAll(Route.Splash.route)
        }

        SocketManager.connect()
        startInitialLoading()

    }

    private fun startInitialLoading() {
        // The calls run one after another in a single coroutine, so a slow fetch delays everything
        // after it.
        viewModelScope.launch {
            CoinRechargeViewModel2.loadCoinsList(false)

            PayChannelLogic.refreshChannel()

            fetchStrongGuideConfig()
            // The coin list was already loaded at the start of this sequence, so it is not
            // reloaded here.
            fetchCoinPromotion(refreshCoinList = false)
            fetchLastSpecialOffer()
            checkVipSubscriptionDialog()
        }
    }

    private suspend fun fetchStrongGuideConfig() {
        try {
            val data = ApiService.apiService.strongGuideConfig()
            // A null response leaves the stored guide config unchanged; the migrate dialog is only
            // shown when the guide switch is on.
            if (data != null) {
                UserStateManager.setStrongGuideConfig(data)
                if (UserStateManager.isStrongGuideSwitched()) {
                    HomeDialogManager.showMigrateUser(data)
                }
            }
        } catch (e: ApiException) {
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            ApiErrorUtil.showGenericError(e)
        }
    }

    /// Fetch new user discount promotion
    internal suspend fun fetchCoinPromotion(refreshCoinList: Boolean = true) {
        // When a fetch is already running, this call returns without updating state or reloading
        // coins.
        if (isCoinFetching) return

        isCoinFetching = true
        try {
            val options = CoinGoodsGetPromotionOptions(true, "GP")
            val data = ApiService.apiService.presentedGet(data = options)

            if (data != null) {
                _state.update {
                    it.copy(
                        userPromotion = data
                    )
                }
                // Each successful fetch shows the dialog again and restarts the countdown from the
                // new surplusMillisecond.
                HomeDialogManager.showNewUserDiscount(data)
                startUserDiscountCountdown()
            } else {
                // A null response is treated as "no discount", which clears state, closes the
                // dialog and stops the timer.
                dismissUserDiscount()
            }

            // refresh the coin list if required
            if (refreshCoinList) {
                CoinRechargeViewModel2.loadCoinsList(false)
            }

        } catch (e: ApiException) {
            dismissUserDiscount()
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            dismissUserDiscount()
            ApiErrorUtil.showGenericError(e)
        }
        finally {
            isCoinFetching = false
        }
    }

    /// Fetch special offer promotion data
    private suspend fun fetchLastSpecialOffer() {
        if (isSpecialOfferFetching) return
        isSpecialOfferFetching = true

        try {
            var invitationId = ""
            // The saved value is the raw event payload written by the
            // EVENT_REFRESH_HOME_REWARD_ACTIVITY handler.
            val specialOfferData = PreferenceStore.getString("special_offer_data_rc", "")!!
            if (specialOfferData.isNotEmpty()) {
                try {
                    // If the stored text cannot be parsed, the error is only logged and the
                    // request goes out with the empty default id.
                    val json = GsonUtils.fromJson(specialOfferData, Map::class.java) as Map<*, *>
                    invitationId = (json["invitationId"] ?: "").toString()

                    AppLogger.debug("getActivityPromotionApi:$invitationId")
                } catch (e: Exception) {
                    AppLogger.warn("getActivityPromotionApi:$e")
                }
            }


            val data = ApiService.apiService.getGoodsLastSpecialOfferV2(
                data = CoinGetGoodsLastSpecialOfferV2Options(invitationId, "GP")
            )

            if (data?.isNotEmpty() == true) {
                val current = _state.value.activityPromotion
                // Only the first offer in the list is used; any others are ignored.
                val first = data.firstOrNull()
                // Show the dialog only when the offer differs from the current one
                if (first != null && (current == null ||
                            first.rechargeNum != current.rechargeNum ||
                            first.goodsId != current.goodsId)
                ) {
                    HomeDialogManager.showRewardActivity(first)
                }

                // State and countdown are refreshed even when the dialog was not shown, so a
                // repeated offer still restarts its timer from the new remaining time.
                _state.update { it.copy(activityPromotion = first) }
                startSpecialOfferCountdown()
            } else {
                hideActivityPromotion()
            }
        } catch (e: ApiException) {
            ApiErrorUtil.showApiError(e)
            hideActivityPromotion()
        } catch (e: Exception) {
            hideActivityPromotion()
            ApiErrorUtil.showGenericError(e)
        }
        finally {
            isSpecialOfferFetching = false
        }
    }

    private suspend fun checkVipSubscriptionDialog() {
        // Subscription coins are loaded before the early returns, so they load for every user.
        CoinRechargeViewModel2.loadSubscriptionCoins()

        if (UserStateManager.isReviewPackage()) {
            return
        }
        if (!UserManager.isLoggedIn()) {
            return
        }
        if (UserManager.isVip()) {
            return
        }
        val lastShow = PreferenceStore.getLong("VipSubscriptionDialogLastShowTime")
        val isSameDay = ChatRepository.isSameDay(lastShow)
        // The dialog appears at most once per day: the date is saved before showing, so a later
        // call on the same day returns without showing it. A stored value of -1 also triggers it.
        if (!isSameDay || lastShow == -1L) {
            PreferenceStore.putLong("VipSubscriptionDialogLastShowTime", DateFormatter.today())
            HomeDialogManager.showVipSubscription()
        }
    }

    // --- Event Observers ---
    private fun observeEvents() {
        observeEvents { event ->
            when (event.name) {
                "EVENT_REFRESH_HOME_REWARD_ACTIVITY" -> {
                    AppLogger.debug("Start handle the Event.EVENT_REFRESH_HOME_REWARD_ACTIVITY event.")
                    // Save the data
                    PreferenceStore.putString(
                        "special_offer_data_rc",
                        event.value.toString()
                    )
                    // The refetch reads the value saved just above, so the order of these two
                    // steps matters.
                    fetchLastSpecialOffer()
                }

                "EVENT_REFRESH_HOME_ONCE_COIN" -> {
                    val data = event.value
                    if (data == null) {
                        AppLogger.warn("The the Event.EVENT_REFRESH_HOME_ONCE_COIN event but the coins is empty.")
                        return@observeEvents
                    }
                    if (data !is PresentedGetOnce) {
                        AppLogger.warn("The the Event.EVENT_REFRESH_HOME_ONCE_COIN event but the coins is not PresentedGetOnce.")
                        return@observeEvents
                    }

                    AppLogger.debug("Start handle the Event.EVENT_REFRESH_HOME_ONCE_COIN event.")
                    val coins = data.coins
                    // newUserGetReward is written even when coins is zero, but available coins and
                    // the dialog are only updated for a positive amount.
                    _state.update { it.copy(newUserGetReward = coins) }
                    if (coins > 0) {

                        UserManager.setAvailableCoins(coins)

                        HomeDialogManager.showRewardRegister(data)
                    }
                }

                "EVENT_SOCKET_ON_AVAILABLE_COINS", "EVENT_ON_RESUME" -> viewModelScope.launch {
                    // special handling: when available coins come, wait and then refresh special offer
                    if (event.name == "EVENT_SOCKET_ON_AVAILABLE_COINS") {
                        // Only socket coin updates wait two seconds; a resume refreshes at once.
                        // The fetchCoinPromotion call that follows uses its default, so it also
                        // reloads the coin list.
                        delay(2000)
                    }
                    fetchLastSpecialOffer()
                    fetchCoinPromotion()
                }
            }
        }
    }

    // --- Countdown Logic ---
    private fun startSpecialOfferCountdown() {
        // remainMilliseconds is a string; a null, empty or "0" value means there is no countdown
        // to run.
        val ms = _state.value.activityPromotion?.remainMilliseconds
        if (ms.isNullOrEmpty() || _state.value.activityPromotion?.remainMilliseconds == "0") {
            return
        }

        // Any previous countdown is cancelled before a new one starts, so only one special-offer
        // timer ticks at a time.
        specialOfferTimerJob?.cancel()
        var remaining = _state.value.activityPromotion!!.remainMilliseconds.toInt()

        specialOfferTimerJob =
            AppScope.scope.launch(Dispatchers.IO) {
                // Each tick subtracts 1000 from the remaining time. For example, 3500 posts 2500,
                // 1500, 500 and then -500, after which the loop stops and the offer is cleared.
                while (remaining > 0) {
                    delay(1000)
                    remaining -= 1000
                    _state.update {
                        it.copy(
                            activityPromotion = it.activityPromotion?.copy(
                                remainMilliseconds = remaining.toString()
                            )
                        )
                    }
                    EventDispatcher.post(
                        "EVENT_PROMOTION_DIALOG_ACTIVITY".withValue(
                            remaining.toString()
                        )
                    )
                }
                AppLogger.info("Countdown finished.[hide startTimerOfActivityItem]")
                // Clearing the offer after the loop removes it from state and closes its dialog
                // without another fetch.
                _state.update { it.copy(activityPromotion = null) }
                HomeDialogManager.dismissRewardActivity()
            }
    }

    private fun startUserDiscountCountdown() {
        // A null promotion or zero surplus skips the timer; a negative surplus launches a job
        // whose loop never runs, so the promotion is cleared right away.
        if (_state.value.userPromotion == null || _state.value.userPromotion?.surplusMillisecond == 0) {
            return
        }
        userDiscountTimerJob?.cancel()
        var remaining = _state.value.userPromotion!!.surplusMillisecond

        userDiscountTimerJob = AppScope.scope.launch(Dispatchers.IO) {
            while (remaining > 0) {
                delay(1000)
                remaining -= 1000
                _state.update {
                    it.copy(
                        userPromotion = it.userPromotion?.copy(
                            surplusMillisecond = remaining
                        )
                    )
                }
                EventDispatcher.post(
                    "EVENT_PROMOTION_DIALOG_USER_DISCOUNT".withValue(
                        remaining.toString()
                    )
                )
            }
            AppLogger.info("Countdown finished.[hide startTimerOfUserDiscountItem]")
            _state.update { it.copy(userPromotion = null) }
            HomeDialogManager.dismissNewUserDiscount()
        }
    }

    // --- Helpers ---
    fun hideActivityPromotion() {
        // The dialog is dismissed only when it is the reward-activity dialog, so another dialog on
        // screen stays open.
        if (HomeDialogManager.getState().value.homeDialogType == DialogType.RewardActivity) {
            HomeDialogManager.dismissRewardActivity()
        }
        _state.update { it.copy(activityPromotion = null) }
        // Posting "0" tells listeners of the countdown event that the offer has ended.
        EventDispatcher.post("EVENT_PROMOTION_DIALOG_ACTIVITY".withValue("0"))
        specialOfferTimerJob?.cancel()
    }

    private fun dismissUserDiscount() {
        _state.update { it.copy(userPromotion = null) }
        // Mirrors hideActivityPromotion for the discount: state is cleared, the discount dialog is
        // closed only if it is showing, the timer is stopped and "0" is posted.
        if (HomeDialogManager.getState().value.homeDialogType == DialogType.RewardNewUserDiscount) {
            HomeDialogManager.dismissNewUserDiscount()
        }
        userDiscountTimerJob?.cancel()
        EventDispatcher.post("EVENT_PROMOTION_DIALOG_USER_DISCOUNT".withValue("0"))
    }

    override fun onCleared() {
        super.onCleared()

        AppLogger.debug("homeviewmodel onCleared...")
        // Both timers must be cancelled by hand because AppScope, unlike viewModelScope, is not
        // cancelled when the view model is cleared.
        specialOfferTimerJob?.cancel()
        userDiscountTimerJob?.cancel()
    }
}
