/*
 * Groups per-call values such as mode, status, channel, dialing duration and timer, the anchor
 * dialog flags and a list of command ids.
 */
package app.user

import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.VideoCallResult
import java.util.Timer

/**
 * copy() is shallow, so copies share the same commandIds list and dialingTimer.
 */
data class VideoCallState(
    var callMode: GrabMatchType = GrabMatchType.normal,
    var randomMatchRetryCount: Int = 3,
    var status: CallStatus = CallStatus.idle,
    public val channel: CallChannel? = null,
    var dialingDuration: Int = 0,
    val isShowAnchorLevelOneDialog: Boolean = false,
    val isShowAnchorLevelTwoDialog: Boolean = false,
    var videoCallResult: VideoCallResult? = null,
    val commandIds: MutableList<Any> = mutableListOf(),
    var dialingTimer: Timer? = null
)
