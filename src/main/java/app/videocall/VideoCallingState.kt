/*
 * Holds the mutable UI state of one video call screen: the chat input, gift list and selection,
 * the chat message list, and the timers, countdowns and flags that show or hide gift, low-gold,
 * recharge and public-message panels. Timers are stored here so that whatever owns the state can
 * cancel them later. A few values are also read once from the current user and the active call
 * channel when an instance is built.
 */
package app.videocall

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.chat.ToolStatus
import app.user.CallStateHolder
import com.lanrezo.data.models.socket.VideoChatMessage
import app.user.UserManager
import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.GiftItem
import com.lanrezo.data.models.GiveGiftItem
import com.lanrezo.data.models.RearCameraConfigData
import com.lanrezo.data.models.UserInfo
import storage.PreferenceStore
import java.util.Timer

/**
 * Default arguments are evaluated on each construction, so a new instance or copy() without
 * isClickedCameraSwitch reads PreferenceStore again.
 */
data class VideoCallingState(
    var userInfo: UserInfo? = null,
    var inputContent: TextFieldValue = TextFieldValue("", TextRange.Zero),
    var toolStatus: ToolStatus = ToolStatus.Input,
    // 礼物
    val giftList: MutableList<GiftItem> = arrayListOf(),
    var currentGiveGift: GiveGiftItem? = null,
    var currentSelectGift: GiftItem? = null,
    var lastGiveGiftTime: Long = 0,
    var giveGiftNoticeTimer: Timer? = null,
    var giftSpecialEffectTimer: Timer? = null,
    var isShowGiftNotice: Boolean = false,
    var isGiveGiftLoading: Boolean = false,
    val videoChatMessageList: MutableList<VideoChatMessage> = arrayListOf(),
    // start 请礼物
    var currentAskGift: GiftItem? = null,
    var askGiftTimer: Timer? = null,
    var goldNotEnoughTimer: Timer? = null,
    var goldNotEnoughCountdown: Int = 60,
    var isShowGoldNotEnough: Boolean = false,
    var isShowPublicMessage: Boolean = true,
    var publicMessageTimer: Timer? = null,
    // 后置摄像头
    var rearCameraConfigData: RearCameraConfigData? = null,
    var isClickedCameraSwitch: Boolean = PreferenceStore.getBoolean("isClickedCameraSwitch", false),
    var rechargeAfterTimer: Timer? = null,
    var rechargeAfterCountdown: Int = 20,
    var rechargeAfterDuration: Int = 20,
    var isShowRechargeAfter: Boolean = false,
    var publicMessageScrollToBottom: Boolean = false
) {

    /**
     * Body properties are left out of equals, hashCode, toString and copy, and they are re-read
     * each time an instance is built, including through copy().
     */
    val currentSessionId: String = UserManager.userId()
    /**
     * A snapshot of the channel at construction. A null channel turns fromUserId into the string
     * "null" in isFromSelf.
     */
    val callChannel: CallChannel? = CallStateHolder.callState.value.channel
    // True when the current call was started by the logged-in user
    val isFromSelf = currentSessionId == callChannel?.fromUserId.toString()

}
