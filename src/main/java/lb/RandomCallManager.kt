/*
 * Drives the random-match outgoing call flow. reset clears the UI state, records a timestamp and
 * launches a coin check. That check either asks the server for a flash-chat channel or shows a
 * random broadcaster followed by a fail dialog. One MutableStateFlow of RandomLoadingState carries
 * dialog, connecting, back-button and matched-user fields for the UI, while the private flags
 * callEnded, canMatch and matchingActive, plus matchMode, steer hang-up and cancel handling.
 * Call-level data lives in CallStateHolder, whose channel is patched with the matched user's
 * prices, and most post-match UI changes go through invokeAfterDelay, which holds them until 3 s
 * after the last reset.
 */
package lb

import app.api.ApiService
import app.userinit.AppScope
import com.blankj.utilcode.util.DeviceUtils
import com.lanrezo.data.models.UserInfo
import app.user.CallStateHolder
import app.user.CallStatus
import app.user.GrabMatchType
import app.user.UserManager
import app.user.UserStateManager
import app.user.VoiceEngine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.support.AppLogger
import loading.RandomLoadingState
import app.route.Navigator
import kotlin.random.Random

object RandomCallManager {
    fun setEndedFlag(ended: Boolean) { callEnded = ended }
    fun setMatching(active: Boolean) { matchingActive = active }
    fun setCanMatch(can: Boolean) { canMatch = can }

    fun setBackButtonVisible(visible: Boolean) {
        state.update { it.copy(isShowBackBtn = visible) }
    }

    fun setMatchMode(mode: MatchMode) {
        matchMode = mode
    }

    fun setConnecting(connecting: Boolean) {
        state.update { it.copy(connecting = connecting) }
    }

    private var lastResetTime = 0L

    /**
     * Only the negation of callEnded; it turns false on hang-up or cancel and becomes true again
     * only through reset.
     */
    fun isCallActive(): Boolean = !callEnded

    fun showRandomMissDialog() {
        state.update { it.copy(randomMissVisible = true) }
    }

    fun hideRandomMissDialog() {
        state.update { it.copy(randomMissVisible = false) }
    }

    fun showRandomFailDialog() {
        state.update { it.copy(randomFailVisible = true) }
    }

    fun hideRandomFailDialog() {
        state.update { it.copy(randomFailVisible = false) }
    }

    /**
     * A null user is ignored, so a previously shown broadcaster stays in the state when a lookup
     * returns nothing.
     */
    fun setMatchedUser(user: UserInfo?) {
        if (user != null) {
            state.update { it.copy(broadcaster = user) }
        }
    }

    /**
     * lastResetTime must be written before launchCoinCheck, because both getRemainingWait and
     * getRemainingCooldown count from it.
     */
    fun reset() {
        state.value   = RandomLoadingState()
        callEnded     = false
        canMatch      = true
        matchingActive = false
        lastResetTime  = System.currentTimeMillis()
        launchCoinCheck()
    }

    private var canMatch = true
    private val state = MutableStateFlow(RandomLoadingState())
    private var matchMode = MatchMode.live

    /**
     * If fewer than 3 s have passed since reset, suspends for the rest, then drops the action when
     * the call has ended unless early is true. Example: reset at t=0 and a call at t=1000 waits
     * 2000 ms.
     */
    suspend fun invokeAfterDelay(early: Boolean = false, action: suspend () -> Unit) {
        val remain = getRemainingWait()
        if (remain <= 0) {
            action()
            return
        }
        delay(remain)
        if (!isCallActive() && !early) {
            AppLogger.debug("delaySearchShow forward return")
            return
        }
        action()
    }

    fun getState(): MutableStateFlow<RandomLoadingState> = state

    /**
     * Milliseconds left until 5 s have passed since the last reset, or 0.
     */
    fun getRemainingCooldown(): Long {
        val now = System.currentTimeMillis()
        // Example: 1200 ms after reset this returns 3800; at exactly 5000 ms the comparison is
        // false and it returns 5000 - 5000 = 0.
        return if (now - lastResetTime > 5000) 0 else 5000 - (now - lastResetTime)
    }

    private val WAIT_THRESHOLD = 3_000L
    fun getRemainingWait(): Long {
        val now = System.currentTimeMillis()
        // Same shape as the cooldown with a 3000 ms threshold, e.g. 500 ms after reset gives 2500.
        return if (now - lastResetTime > WAIT_THRESHOLD) 0
        else WAIT_THRESHOLD - (now - lastResetTime)
    }

    /**
     * Only order mode reacts beyond setting the ended flag. If the peer of the current channel
     * hung up while connecting, the user goes home. Otherwise the search is cancelled and the miss
     * dialog is shown; early = true is needed there because callEnded is already true.
     */
    suspend fun onRandomHangUp(hangUserId: String) {
        setEndedFlag(true)
        AppLogger.debug("random onHangUp event ，channel toUser ${CallStateHolder.callState.value.channel?.toUserId},hangup user $hangUserId")
        if (matchMode == MatchMode.order) {
            if (CallStateHolder.callState.value.channel?.toUserId == hangUserId
                && state.value.connecting
            ) {   //是挂断的对方
                Navigator.navigateHome()
            } else {
                AppLogger.debug("random onHangUp")
                cancelRandomCall()
                invokeAfterDelay(true, action = {
                    showRandomMissDialog()
                })
            }
        }
    }

    /**
     * In live mode this only reports the 5 s cooldown left. In order mode it fetches the peer,
     * writes them into the channel, schedules the UI switch and returns a fixed 2000.
     */
    suspend fun updateChannelUser(userId: String): Long {
        if (matchMode != MatchMode.order) {
            return getRemainingCooldown()
        }
        val userInfo = ApiService.apiService.getUserInfo(userId = userId)
        val callStateFlow = CallStateHolder._callState
        // The copy happens only when a channel exists; a null channel stays null, and missing
        // prices become 0.
        callStateFlow.update { currentState ->
            val channelCopy = currentState.channel?.copy(
                toUserId = userId,
                fromUserId = UserManager.userId(),
                unitPrice = userInfo?.unitPrice ?: 0,
                discountedPrice = userInfo?.vipUnitPrice ?: 0,
                avatarThumbUrl = userInfo?.avatarThumbUrl ?: "",
                nickname = userInfo?.nickname
            )
            currentState.copy(channel = channelCopy)
        }
        invokeAfterDelay {
            setBackButtonVisible(false)
            setConnecting(true)
            setMatchedUser(userInfo)
        }
        return 2000L
    }

    private var matchingActive = false
    private var callEnded = false

    private fun getFreeCallTimes(): Int {
        return UserStateManager.getState.strategyData?.flashChatConfig?.residueFreeCallTimes ?: 0
    }

    /**
     * Sets canMatch to false so a later cancelRandomCall skips matchCancel; a null broadcaster
     * ends the method without any UI change.
     */
    private suspend fun loadRandomUser() {
        CallStateHolder.setCallStatus(CallStatus.outgoingCall)
        setMatching(true)
        canMatch = false
        val randomUserImpl = ApiService.apiService.randomBroadcaster() ?: return
        invokeAfterDelay(early = true) {
            connectLiveUser(randomUserImpl)
        }
    }

    /**
     * Shows the broadcaster for 2 s, then cancels and shows the fail dialog, so this path never
     * connects a call.
     */
    private suspend fun connectLiveUser(randomUserImpl: UserInfo?) {
        setMatchedUser(randomUserImpl)
        delay(2000L)
        cancelRandomCall()
        showRandomFailDialog()
    }

    /**
     * Free calls left lead to startRandomCall; otherwise coins below femaleCoins lead to
     * loadRandomUser, and anything else to startRandomCall. With the threshold defaulting to 0,
     * non-negative coins always start a real call.
     */
    fun launchCoinCheck() {
        AppScope.scope.launch {
            val freeCallTimes = getFreeCallTimes()
            val genderMatchCoin =
                UserStateManager.getState.strategyData?.genderMatchCoin
            val threshold = genderMatchCoin?.femaleCoins ?: 0
            val uiState = UserManager.availableCoins()
            if (freeCallTimes > 0) {
                startRandomCall()
            } else if (uiState < threshold) {
                loadRandomUser()
            } else {
                startRandomCall()
            }
        }
    }

    suspend fun startRandomCall() {
        try {
            setMatching(true)
            CallStateHolder.setCallMode(GrabMatchType.grabMatch)
            CallStateHolder.setCallStatus(CallStatus.outgoingCall)
            VoiceEngine.startLastmileProbe()

            // last three digits of the current time followed by a random multiple of 100000 (1..9)
            val batchId = System.currentTimeMillis().toString().let {
                it.substring(it.length - 3) + (Random.nextInt(9) + 1) * 100000
            }
            val body = mapOf(
                "batchId" to batchId,
                "clientSessionId" to DeviceUtils.getUniqueDeviceId(),
                "callSource" to 12,
                "supportVideoSdks" to arrayOf(1)
            )
            val channelImpl = ApiService.apiService.flashChat(data = body)
            CallStateHolder.setChannel(channelImpl)

            // A positive numeric peer id is handled as an immediate live match; otherwise order
            // mode waits for updateChannelUser. A non-numeric id makes toInt throw, which lands in
            // the catch block.
            if (channelImpl.toUserId.length > 0 && channelImpl.toUserId.toInt() > 0) {
                setMatchMode(MatchMode.live)
                val userInfo = ApiService.apiService.getUserInfo(userId = channelImpl.toUserId)
                val callStateFlow = CallStateHolder._callState
                callStateFlow.update { currentState ->
                    val channelCopy = currentState.channel?.copy(
                        toUserId = channelImpl.toUserId,
                        fromUserId = UserManager.userId(),
                        unitPrice = userInfo?.unitPrice ?: 0,
                        discountedPrice = userInfo?.vipUnitPrice ?: 0
                    )
                    currentState.copy(channel = channelCopy)
                }
                // After the 3 s wait and a further 2 s, the call is started only if nothing ended
                // it in the meantime.
                invokeAfterDelay {
                    setConnecting(true)
                    setBackButtonVisible(false)
                    setMatchedUser(userInfo)
                    delay(2000L)
                    AppLogger.debug("Live 模式直接延迟接听～")
                    if (isCallActive()) CallStateHolder.startInCall(0)
                }
            } else {
                setMatchMode(MatchMode.order)
            }
            CallStateHolder.reportCallEnter(channelImpl.channelName)
            CallStateHolder.startTimer(false)
        } catch (e: Exception) {
            // Clearing canMatch here keeps a later cancelRandomCall from sending matchCancel.
            canMatch = false
            invokeAfterDelay(true) {
                setMatching(false)
                CallStateHolder.setCallStatus(CallStatus.idle)
                showRandomMissDialog()
            }
            AppLogger.warn(e.toString())
            CallStateHolder.reportCallError(e)
        }
    }

    /**
     * Runs asynchronously and marks the call ended first. Matching cleanup happens once: when the
     * status is already handUp it stops there. matchCancel is sent only while canMatch is still
     * true, and having free calls triggers a strategy refresh.
     */
    fun cancelRandomCall() {
        AppScope.scope.launch {
            CallStateHolder.stopTimer()
            callEnded = true
            if (matchingActive) {
                if (CallStateHolder.callState.value.status == CallStatus.handUp) {
                    AppLogger.debug("RandomLoadingLogic,status is handUp return")
                    return@launch
                }
                CallStateHolder.setCallStatus(CallStatus.handUp)
                setMatching(false)
                if (canMatch) {
                    AppLogger.debug("RandomLoadingLogic,api cancel random")
                    ApiService.apiService.matchCancel()
                }
                CallStateHolder.setCallStatus(CallStatus.idle)
            }
            if (getFreeCallTimes() > 0) {
                UserStateManager.startStrategyFetch()
            }
        }
    }

    /**
     * The hung-up user id is stored in the showTip field of the UI state.
     */
    fun setHangUpUserId(userId: String) {
        state.update { it.copy(showTip = userId) }
    }
}

/**
 * live is chosen when flashChat returns a peer id; order when the peer arrives later through
 * updateChannelUser.
 */
enum class MatchMode { live, order }
