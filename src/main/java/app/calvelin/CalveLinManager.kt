/*
 * Runs a timed trigger-call dialog. scheduleDialogTrigger waits six seconds and then runs the
 * checks in shouldTrigger; if they pass, it shows the dialog with a 25-second countdown that
 * CountdownTask lowers once per second. Scheduling, the countdown and startCallCheck all share one
 * timer field, and every cancel sets it to null so the next scheduler builds a fresh Timer.
 * Observers read state, and setUserInfo must run before startCallCheck.
 */
package app.calvelin

import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.models.UserInfo
import app.userinit.AppScope
import app.route.Navigator
import app.route.Route
import storage.PreferenceStore
import app.support.AppLogger
import app.support.RingPlayer
import app.user.AppStatus
import app.user.AppStateHolder
import app.user.CallStateHolder
import app.user.CallStatus
import app.user.LoadingController
import app.user.UserManager
import app.user.UserStateManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

object CalveLinManager {
    private var timer: Timer? = null
    val state = MutableStateFlow(TriggerCallState())

    /**
     * Runs the checks in order and stops at the first failure, which logs and returns false. A
     * stored count from 0 to 10 passes, so the dialog can be counted eleven times.
     */
    private fun shouldTrigger(triggerTimes: Int): Boolean {
        if (Navigator.currentPage != Route.UserDetail.route) {
            AppLogger.error("current route not userDetail page,trigger return")
            return false
        }
        if (AppStateHolder.state.value.type !=  AppStatus.Resume) {
            AppLogger.error("app in pause,trigger return")
            return false
        }
        if (UserManager.isRecharged()) {
            AppLogger.error("trigger return: isRecharge")
            return false
        }
        if (CallStateHolder.callState.value.status != CallStatus.idle) {
            AppLogger.error("trigger return: not idle")
            return false
        }
        if (Navigator.isPaymentWebView && Navigator.currentPage == Route.WebView.route) {
            AppLogger.error("trigger return: payment page")
            return false
        }
        if (triggerTimes > 10) {
            AppLogger.error("trigger return: triggerTimes limit 10")
            return false
        }
        if (!rollTriggerChance()) {
            AppLogger.error("trigger return: not 70% to trigger")
            return false
        }
        return true
    }

    /**
     * Waits one second, then ticks every second on the shared timer, creating one when the field
     * is null.
     */
    private fun startCountdown() {
        if (timer == null) {
            timer = Timer()
        }
        timer!!.schedule(CountdownTask(), 1000, 1000)
    }

    /**
     * Setting the field to null matters because a cancelled java.util.Timer rejects new schedules,
     * so the next caller must create another.
     */
    fun cancelTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
    }

    fun onStop() {
        cancelTimer()
    }

    /**
     * Acts only while the dialog is visible, so repeated calls stop the ring and timer just once.
     */
    fun dismissDialog() {
        if (state.value.triggerDialogVisible) {
            state.update {
                it.copy(
                    triggerDialogVisible = false
                )
            }
            RingPlayer.stopRing()
            cancelTimer()
        }
    }

    /**
     * With a channel set and a status other than idle, the call is hung up and the dialog is left
     * alone.
     */
    fun handleCallEnd() {
        if (CallStateHolder.callState.value.channel != null && CallStateHolder.callState.value.status != CallStatus.idle) {
            CallStateHolder.hangUpLocal()
        } else {
            dismissDialog()
        }
    }

    fun setUserInfo(userInfo: UserInfo) {
        state.update {
            it.copy(
                userInfo = userInfo
            )
        }
    }

    /**
     * The value -1 is the marker startCallCheck writes after a successful check, so a running
     * countdown never matches.
     */
    fun isCallTriggered(): Boolean {
        return state.value.triggerCallTime == -1 && state.value.triggerDialogVisible
    }

    /**
     * Throws inside the coroutine if setUserInfo was never called, because of the !! on userInfo.
     */
    fun startCallCheck() {
        AppScope.scope.launch {
            LoadingController.show()
            val arguments = CallArguments(
                channelBroadcaster = ChannelBroadcaster.fromUserInfo(state.value.userInfo!!),
                callType = CallTypeEnum.private_,
                callSource = 4,
            )
            val canCall = CallStateHolder.checkAndStartCall(arguments, false)
            LoadingController.hide()
            // On success the countdown stops and triggerCallTime becomes -1, so isCallTriggered
            // reports true.
            if (canCall) {
                timer?.cancel()
                timer = null
                state.update {
                    it.copy(
                        triggerDialogVisible = true,
                        triggerCallTime = -1
                    )
                }
            }
        }
    }

    /**
     * Does nothing for review packages; otherwise runs one check 6000 ms later.
     */
    fun scheduleDialogTrigger() {
        if (UserStateManager.isReviewPackage()) {
            return
        }
        if (timer == null) {
            timer = Timer()
        }
        timer!!.schedule(
            object : TimerTask() {
                override fun run() {
                    // The count persists across runs under the same key it is written back to.
                    var triggerTimes = PreferenceStore.getInt("trigger_dialog_times", 0)
                    if (shouldTrigger(triggerTimes)) {
                        triggerTimes += 1
                        PreferenceStore.putInt("trigger_dialog_times", triggerTimes)
                        state.update {
                            it.copy(
                                triggerDialogVisible = true,
                                triggerCallTime = 25
                            )
                        }
                        // Cancels the timer this task runs on, so startCountdown creates a new
                        // one.
                        cancelTimer()
                        startCountdown()
                    }
                }
            },
            6000
        )
    }

    // True with a 70% chance.
    fun rollTriggerChance() = (0..99).random() < 70

    // Lowers triggerCallTime every tick and dismisses the dialog when it reaches zero.
    class CountdownTask : TimerTask() {
        override fun run() {
            // Starting from 25, the value reaches 0 on the 25th tick, about 26 seconds after
            // showing.
            val triggerCallTime = state.value.triggerCallTime - 1
            AppLogger.error("countDownTriggerTime,triggerCallTime: $triggerCallTime")
            state.update {
                it.copy(
                    triggerCallTime = triggerCallTime
                )
            }
            if (triggerCallTime == 0) {
                timer!!.cancel()
                timer = null
                // The timer is already null here, so dismissDialog only hides the dialog and stops
                // the ring.
                dismissDialog()
            }
        }
    }
}
