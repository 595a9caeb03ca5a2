/*
 * Immutable state holders and string constants for the global recharge, payment and evaluation
 * dialogs. Every field has a default, so a new state shows nothing until a copy with new values is
 * made.
 */
package app.ui.lazylist

import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.CoinsListResult
import com.lanrezo.data.models.PaymentArgs
import com.lanrezo.data.models.VideoCallResult

/**
 * State of the global recharge/payment/evaluation dialogs held by CoinRechargeViewModel2.
 * callStatus: 0 none, 1 call result, 2 evaluation; rechargeType: 0 coin list, 1 invitation list.
 */
data class CoinRechargeUiState(
    val coinsList: List<CoinsListResult>? = null,
    val invitationCoins: List<CoinsListResult>? = null,
    val subscriptionCoins: List<CoinsListResult>? = null,
    val broadcasterId: String? = null,
    val showPayment: Boolean = false,
    val paymentArgs: PaymentArgs? = null,
    val showRechargeDialog: Boolean = false,
    val rechargeType: Int = 0,
    val rechargePaySource: String? = null,
    val showVipSubscription: Boolean = false,
    val showEvaluate: Boolean = false,
    val callStatus: Int = 0,
    val score: Int = 0,
    val callResult: VideoCallResult? = null,
    val callChannel: CallChannel? = null,
    val showBroadcasterInfo: Boolean = false,
    val infoPaySource: String? = null,
    val nickName: String? = null,
    val avatarUrl: String? = null,
    val isBeenShown: Boolean = false,
    val showError: Boolean = false,
    val errorMessage: String? = null,
)

/**
 * Holds only the index of the chosen payment channel, starting at the first one (0).
 */
data class PaymentChannelState(val channelIndex: Int = 0)

/**
 * Groups shared constants. Its nested object holds the dialog tags as compile-time strings, each
 * equal to its own name.
 */
object AppSettings {
    /** Tags of the global dialogs, passed to CoinRechargeViewModel2.showDialog / onTagSelected. */
    object DialogTagSet {
        const val recharge = "recharge"
        const val broadcasterInfo = "broadcasterInfo"
        const val videoCallResult = "videoCallResult"
        const val evaluate = "evaluate"
        const val beenShown = "beenShown"
    }
}
