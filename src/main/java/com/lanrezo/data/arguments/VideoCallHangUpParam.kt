/*
 * An immutable value holding a channel name, an integer reason code and the opposite user's id.
 */
package com.lanrezo.data.arguments

data class VideoCallHangUpParam(
    val channelName: String,
    val handUpReason: Int,
    val oppositeUserId: String
)
