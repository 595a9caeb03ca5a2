/*
 * Carries the target user, session id, call type, source and supported video SDK ids needed to
 * create a channel.
 */
package com.lanrezo.data.arguments

data class ChannelCreateOptions(
    val toUserId: String,
    val clientSessionId: String,
    val callType: String,
    val callSource: Int,
    val playSupportType: String,
    val isFree: Boolean,
    val supportVideoSdks: List<Int>,
)
