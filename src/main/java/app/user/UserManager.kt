/*
 * Holds the signed-in user's session in one Compose-observable state, seeded once from
 * PreferenceStore and read through small accessors that return defaults when no user info is
 * loaded. Setters replace the state with a copy; token, user info, login and first-register flags
 * are also written to storage, while avatar, profile, coin and recharge updates change memory
 * only. loadUserData resets a shared retry counter, then fetches user info and then coins, and
 * failures of either consume that same retry budget. logout removes stored keys, resets this and
 * other holders, disconnects the messaging and socket clients and navigates to the login route.
 */
package app.user

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.api.ApiService
import app.broadcaster.BroadcasterWallRepository
import app.userinit.AppScope
import app.route.Navigator
import app.route.Route
import storage.PreferenceStore
import app.support.AppLogger
import app.support.ToastHelper
import app.ui.lazylist.CoinRechargeViewModel2
import app.ui.lazylist.CoinRechargeUiState
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.R
import com.lanrezo.data.models.AvatarResp
import com.lanrezo.data.models.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.pages.edit.EditState
import java.util.Calendar
import java.util.Locale

object UserManager {

    /**
     * Read when the object is first accessed; stored user info is parsed from JSON, and
     * userInfoLoading always starts false, so a fetch is never blocked by a leftover flag.
     */
    val state: MutableState<UserState> =
        mutableStateOf(
            UserState(
                isFirstRegister = PreferenceStore.getBoolean("isFirstRegister", false),
                userInfo = PreferenceStore.getString("userInfo")
                    ?.let { GsonUtils.fromJson(it, UserInfo::class.java) },
                token = PreferenceStore.getString("token"),
                isLogin = PreferenceStore.getBoolean("isLogin", false),
                userInfoLoading = false
            )
        )

    fun setToken(token: String?) {
        PreferenceStore.putString("token", token)
        state.value = state.value.copy(token = token)
    }

    /**
     * The JSON is built from the state after assignment, so storage and memory hold the same user
     * info.
     */
    fun setUserInfo(userInfo: UserInfo?) {
        state.value = state.value.copy(userInfo = userInfo)
        PreferenceStore.putString("userInfo", GsonUtils.toJson(state.value.userInfo))
    }
    /**
     * Each avatar field keeps its current value when the response or that field is null, and
     * avatar follows mediaUrl. With no user info loaded, the result stays null; nothing is
     * persisted.
     */
    fun updateAvatar(result: AvatarResp?) {
        val current = state.value.userInfo
        val updated = current?.copy(
            avatarUrl = result?.mediaUrl ?: current.avatarUrl,
            avatarThumbUrl = result?.thumbUrl ?: current.avatarThumbUrl,
            avatarMiddleThumbUrl = result?.middleThumbUrl ?: current.avatarMiddleThumbUrl,
            avatar = result?.mediaUrl ?: current.avatar
        )
        state.value = state.value.copy(userInfo = updated)
    }
    /**
     * Age is recomputed from the edited birthday. Like updateAvatar, this changes only in-memory
     * state.
     */
    fun updateProfile(editState: EditState) {
        val current = state.value.userInfo
        state.value = state.value.copy(
            userInfo = current?.copy(
                nickname = editState.nicknameState.value,
                birthday = editState.birthdayState.value,
                age = getAgeFromDate(editState.birthdayState.value),
                about = editState.aboutState.value
            )
        )
    }


    private fun getAgeFromDate(dateString: String): Int {
        return try {
            // The year before the first "-" gives the age, reduced by one while the month and day
            // that follow have not yet been reached this year. Unparseable input falls back to 18.
            val parts = dateString.split("-")
            val birthYear = parts[0].toInt()
            val now = Calendar.getInstance()
            var age = now.get(Calendar.YEAR) - birthYear
            val birthMonth = parts.getOrNull(1)?.toIntOrNull()
            // take(2) keeps only the day digits, so trailing text after the day still parses; with
            // month 8 checked while the current month is 7, one year is subtracted.
            val birthDay = parts.getOrNull(2)?.take(2)?.toIntOrNull()
            if (birthMonth != null && birthDay != null) {
                val month = now.get(Calendar.MONTH) + 1
                if (month < birthMonth || (month == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birthDay))
                    age--
            }
            age
        } catch (e: Exception) {
            AppLogger.error(e.message.toString())
            18
        }
    }

    fun setLoggedIn(loggedIn: Boolean) {
        PreferenceStore.putBoolean("isLogin", loggedIn)
        state.value = state.value.copy(isLogin = loggedIn)
    }

    fun setFirstRegister(firstRegister: Boolean) {
        PreferenceStore.putBoolean("isFirstRegister", firstRegister)
        state.value = state.value.copy(isFirstRegister = firstRegister)
    }

    fun setAvailableCoins(coins: Int) {
        val current = state.value.userInfo
        state.value = state.value.copy(userInfo = current?.copy(availableCoins = coins))
    }

    fun setRecharged() {
        val current = state.value.userInfo
        state.value = state.value.copy(userInfo = current?.copy(isRecharge = true))
    }

    fun isLoggedIn(): Boolean {
        return this.state.value.isLogin
    }

    fun nickname(): String {
        return userInfo()?.nickname ?: ""
    }

    fun userId(): String {
        return userInfo()?.userId ?: ""
    }

    /**
     * Matches by substring on the lowercased register country; the argument itself is not
     * lowercased.
     */
    fun isRegisteredIn(country: String): Boolean {
        return state.value.userInfo?.registerCountry?.lowercase(Locale.ROOT)?.contains(country) == true
    }

    fun country(): String {
        return userInfo()?.country ?: ""
    }

    fun userInfo(): UserInfo? {
        return this.state.value.userInfo
    }

    fun age(): Int {
        return userInfo()?.age ?: 0
    }

    /**
     * VIP needs the flag plus an expiry timestamp later than now; a missing expiry counts as 0, so
     * it is not VIP. The first call only records the status, and any later change launches a
     * coin-list reload on the IO dispatcher.
     */
    fun isVip(): Boolean {
        val currentVipStatus = userInfo()?.let { info ->
            info.isVip == true && (info.vipExpiryTime?.toLong() ?: 0L) > System.currentTimeMillis()
        } ?: false
        // VIP status changed since the last check: refresh the coin recharge data
        val last = lastVipStatus
        if (last != null && last != currentVipStatus) {
            AppScope.scope.launch(Dispatchers.IO) {
                CoinRechargeViewModel2.loadCoinsList()
            }
        }
        lastVipStatus = currentVipStatus
        return currentVipStatus
    }

    /**
     * Falls back to the current time when no expiry is known.
     */
    fun vipExpiryMillis(): Long {
        return userInfo()?.vipExpiryTime?.toLong() ?: System.currentTimeMillis()
    }


    fun isRecharged(): Boolean {
        return this.state.value.userInfo?.isRecharge ?: false
    }

    fun gender(): Int {
        return userInfo()?.gender ?: 1
    }

    fun availableCoins(): Int {
        return userInfo()?.availableCoins ?: 0
    }

    fun availableAvatarUrl(): String {
        return userInfo()?.getAvailableAvatarUrl() ?: ""
    }

    /**
     * Shared by retryAfterError and fetchCoins, so both draw on one budget; only loadUserData
     * resets it.
     */
    private var retryCount = 0


    private val isUserInfoLoading: Boolean
        get() = state.value.userInfoLoading

    /**
     * Clears the loading flag first so the retried fetchUserInfo is not skipped by its own guard.
     * The post-increment compares the old value: starting from 0, counts 0, 1 and 2 retry, then it
     * gives up.
     */
    private suspend fun retryAfterError(e: Exception) {
        try {
            state.value = state.value.copy(userInfoLoading = false)
            AppLogger.error(e.toString())
            if (retryCount++ >= 3)
                return
            delay(500)
            fetchUserInfo()
            fetchCoins()
        } catch (ee: Exception) {
            AppLogger.error(ee.toString())
        }
    }

    val registerCountryLower: String
        get() = state.value.userInfo?.registerCountry?.lowercase(Locale.ROOT) ?: ""


    /**
     * Null until isVip runs once, which keeps that first call from triggering a reload.
     */
    private var lastVipStatus: Boolean? = null

    fun launchFetchUserInfo() {
        AppScope.scope.launch { fetchUserInfo() }
    }

    /**
     * A call made while another fetch is flagged as loading returns at once. A null response is
     * thrown so that it goes through the same retry path as a network error.
     */
    suspend fun fetchUserInfo() {
        if (isUserInfoLoading) return
        try {
            state.value = state.value.copy(userInfoLoading = true)
            val search = ApiService.apiService.getUserInfo(
                userId = ""
            ) ?: throw Exception("User info is null")
            // Persists the new info before clearing the loading flag.
            setUserInfo(search)
            state.value = state.value.copy(userInfoLoading = false)

        } catch (e: Exception) {
            retryAfterError(e)
        }
    }

    fun launchFetchCoins() {
        AppScope.scope.launch { fetchCoins() }
    }

    /**
     * Skipped when logged out. On failure it waits 500 ms and calls itself while the shared
     * counter is below 3.
     */
    suspend fun fetchCoins() {
        if (!isLoggedIn())
            return
        try {
            val coins = ApiService.apiService
                .getUserCoins()
            AppLogger.info("Interface for gold coins：${coins.availableCoins}")
            setAvailableCoins(coins.availableCoins)
        } catch (e: Exception) {
            AppLogger.error(e.toString())
            delay(500)
            if (retryCount++ < 3) fetchCoins()
        }
    }

    /**
     * Resets the counter so each login starts with a full retry budget; coins are fetched after
     * user info.
     */
    suspend fun loadUserData() {
        if (!state.value.isLogin)
            return
        AppLogger.info("The user has logged in to begin obtaining user information...")
        retryCount = 0
        fetchUserInfo()
        fetchCoins()
    }



    /**
     * The default payment channel is read on each call. For a user registered in India, an "LP…"
     * channel yields "₹" plus lpPrice and exactly "GP" yields "₹" plus gpPrice; everything else is
     * "$" with usdPrice, printed via Float's toString (99f gives "99.0").
     */
    fun formatPrice(
        payment: String = PayChannelLogic.getSelectedPayChannel(),
        usdPrice: Float,
        gpPrice: Float,
        lpPrice: Float
    ): String {
        return if (isIndianUser()) {
            when {
                payment.startsWith("LP") -> "₹" + lpPrice
                payment == "GP" -> "₹" + gpPrice
                else -> "$" + usdPrice
            }
        } else {
            "$" + usdPrice
        }
    }

    /**
     * Exact match on "in", unlike the substring test in isRegisteredIn.
     */
    private fun isIndianUser(): Boolean {
        val userInfo = userInfo() ?: return false
        val userCountryLowercase = userInfo.registerCountry?.lowercase(Locale.ROOT) ?: ""
        return userCountryLowercase == "IN".lowercase(Locale.ROOT)
    }

    /**
     * Waits one second if user info is not loaded yet, without checking again, then reports only
     * if still logged in.
     */
    fun reportMode(modeStatus: Int) {
        AppScope.scope.launch(Dispatchers.IO) {
            if (state.value.userInfo == null)
                delay(1000)
            if (!isLoggedIn())
                return@launch
            val api = ApiService.apiService
            api.modeSwitch(data = mapOf("mode" to modeStatus))
        }
    }

    /**
     * A manual logout is refused with a toast while a call is incoming; automatic logouts skip
     * that check and the server call.
     */
    suspend fun logout(byManual: Boolean = true) {
        if (byManual && CallStateHolder.callState.value.status == CallStatus.incomingCall) {
            ToastHelper.showToast(R.string.please_end_the_call_first)
            return
        }
        try {
            LoadingController.show()
            // Stored keys are removed first; the setters below write token, user info, login and
            // first-register values back.
            listOf(
                "token",
                "userInfo",
                "isLogin",
                "isFirstRegister",
                "appConfigVer",
                "appConfigList",
                "special_offer_data_rc",
                "rongCloudAppKey"

            ).forEach { PreferenceStore.remove(it) }

            if (byManual)
                // The server logout call happens only for manual logouts; if it throws, the
                // error is logged and the local logout below still proceeds.
                try {
                    ApiService.apiService.logout()
                } catch (e: Exception) {
                    AppLogger.error(e.toString())
                }

            // Local state is reset after storage; any exception in this sequence is logged and
            // stops the remaining steps.
            setLoggedIn(false)
            setToken(null)
            setUserInfo(null)
            setFirstRegister(false)
            RongCloudLogic.clearToken()
            RongCloudLogic.disconnect2()
            SocketManager.disconnect()
            // Coin recharge and broadcaster data are reset so the next user does not see the
            // previous user's data.
            CoinRechargeViewModel2.state.value = CoinRechargeUiState()
            BroadcasterWallRepository.reset()
            LoadingController.hide()
            // Clears the back stack so no screen of the logged-out session can be returned to.
            Navigator.navigateClearAll(Route.Login.route)
        } catch (e: Exception) {
            AppLogger.error(e.toString())
        }

    }
}
