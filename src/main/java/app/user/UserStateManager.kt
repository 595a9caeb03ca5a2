/*
 * Keeps strategy data in one Compose mutable state and loads it from the API. startStrategyFetch
 * resets the retry counters and fetches the strategy. It stores the strategy, then uses its
 * service account id to fetch user info, and each request retries on its own counter.
 * refreshBroadcasterInfo and the query helpers read the loaded strategy and fall back to defaults
 * when none is loaded.
 */
package app.user

import androidx.compose.runtime.mutableStateOf
import apierror.ApiException
import app.api.ApiService
import app.support.AppLogger
import app.support.toInt
import com.lanrezo.data.models.GetStrategyResult
import com.lanrezo.data.models.StrongGuideConfigData
import com.lanrezo.data.models.UserInfo
import kotlinx.coroutines.delay

object UserStateManager {
    /**
     * Only setBroadcasterIds and setBalance assign a new value here; the other setters change the
     * current StrategyState in place.
     */
    private val state = mutableStateOf(StrategyState())
    val getState: StrategyState
        get() = state.value
    private var retryCount = 0
    private var userInfoRetryCount = 0


    private suspend fun fetchUserInfoInternal() {
        // The request needs userServiceAccountId from the strategy, so nothing is fetched before a
        // strategy is stored.
        if (state.value.strategyData == null) {
            return
        }
        try {
            val api = ApiService.apiService
            val userInfoResult = api.getUserInfo(userId = state.value.strategyData!!.userServiceAccountId)
            // A null result throws here and is caught below, so it is retried like a failed
            // request.
            setUserInfo(userInfoResult!!)
        } catch (e: ApiException) {
            handleFetchErrorInternal(e)
        } catch (e: Exception) {
            handleFetchErrorInternal(e)
        }
    }

    private suspend fun handleFetchErrorInternal(error: Exception) {
        AppLogger.error(error.toString())
        // User info retries every second, at most three times, like the strategy retry count.
        if (userInfoRetryCount++ >= 3) {
            return
        }
        delay(1000)
        fetchUserInfoInternal()
    }

    private suspend fun fetchStrategyInternal() {
        try {
            // Skips a call made while another fetch is in progress; the flag is cleared on success
            // and in the error handler.
            if(state.value.isLoadingStrategyData){
                return
            }
            state.value.isLoadingStrategyData = true
            val api=ApiService.apiService
            val strategyResult=api.getStrategy()
            setStrategyResult(strategyResult)
            // Runs after the strategy is stored so the user info request can read it; the loading
            // flag stays set through its retries.
            fetchUserInfoInternal()
            state.value.isLoadingStrategyData = false
            AppLogger.info("Is the current audit mode ${strategyResult.isReviewPkg}\u2014\u2014 the next policy has been obtained!")
        }catch (e:ApiException){
            handleStrategyErrorInternal(e)
        }catch (e:Exception){
            handleStrategyErrorInternal(e)
        }
    }

    // Retries the strategy request at most three times, one second apart.
    private suspend fun handleStrategyErrorInternal(error: Exception) {
        try {
            AppLogger.error(error.toString())
            // Cleared before retrying, otherwise the retried fetch would hit its own loading guard
            // and return at once.
            state.value.isLoadingStrategyData = false
            if (retryCount++ >= 3) {
                return
            }
            // The retry is a recursive call bounded by the counter; anything thrown while waiting
            // or retrying is only logged below.
            delay(1000)
            fetchStrategyInternal()
        } catch (e: Exception) {
            AppLogger.error(e.toString())
        }
    }

    suspend fun startStrategyFetch() {
        if (UserManager.state.value.isLogin) {
            // Resetting both counters gives each start a fresh retry budget.
            retryCount = 0
            userInfoRetryCount = 0
            fetchStrategyInternal()
        }
    }
    suspend  fun refreshBroadcasterInfo(broadcasterId: String){
         if (broadcasterId.length == 0) {
         return
         }
         // isReviewPackage is true when no strategy is loaded, so isOfficialUser below is reached
         // only with strategy data present.
         if (isReviewPackage()) {
         return
         }
         if (isOfficialUser(broadcasterId)) {
         return
         }
         if (getState.strategyData?.imSessionBroadcasterIds?.contains(broadcasterId) == true) {
         return
         }
        val params: Map<String,String> = mapOf("broadcasterId" to broadcasterId)
        val api=ApiService.apiService
        // Errors from this request are not caught here and pass to the caller.
        val result=api.createImSession(data = params)
        if(result is Map<*, *>){
            if (result.containsKey("broadcasterIds") && result["broadcasterIds"] is List<*>) {
                // The returned list replaces the stored ids, so later calls for those broadcasters
                // return early.
                setBroadcasterIds(result["broadcasterIds"] as List<Any>)
            }
            if (result.containsKey("balance")) {
                setBalance(result["balance"].toInt())
            }
        }
     }

    private fun setBroadcasterIds(broadcasterIds: List<Any>){
        state.value =state.value.copy(
            strategyData = state.value.strategyData?.copy(imSessionBroadcasterIds = broadcasterIds)
        )
    }

    private fun setBalance(balance:Int){
        state.value =state.value.copy(
            strategyData = state.value.strategyData?.copy(imSessionBalance = balance)
        )
    }

    fun setUserInfo(userInfoResult: UserInfo) {
        state.value.customerServiceInfo = userInfoResult
    }

    fun setStrategyResult(strategyResult: GetStrategyResult){
        state.value.strategyData = strategyResult
    }

    fun isBroadcaster(userId: String): Boolean {
        return state.value.strategyData?.imSessionBroadcasterIds?.contains(userId)?:false
    }

    fun isReviewPackage(): Boolean {
        return state.value.strategyData?.isReviewPkg ?: true
    }

    fun isStrongGuideSwitched(): Boolean {
        return state.value.strategyData?.isSwitchStrongGuide ?: false
    }

    fun isOfficialUser(targetId: String): Boolean {
        // Throws if called before a strategy is loaded.
        val officialIds = mutableListOf<String>()
        officialIds.addAll(state.value.strategyData!!.topOfficialUserIds)
        officialIds.addAll(state.value.strategyData!!.reviewOfficialBlacklistUserIds)
        officialIds.addAll(state.value.strategyData!!.officialBlacklistUserIds)
        officialIds.add(state.value.strategyData!!.userServiceAccountId)
        return officialIds.contains(targetId)
    }
    fun setStrongGuideConfig(configData: StrongGuideConfigData){
        state.value.strongGuideConfigData = configData
    }

}
