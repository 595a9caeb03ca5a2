/*
 * A message between two user ids, text and the onChat command by default, with an optional gift
 * and replaceable translation state.
 */
package com.lanrezo.data.models.socket

import com.lanrezo.data.models.GiveGiftItem

data class VideoChatMessage(
    val fromUserId: String,
    val toUserId: String,
    val content: String,
    val timestamp: Long = 0,
    val command: String = "onChat",
    val type: VideoChatMessageType = VideoChatMessageType.text,
    val gift: GiveGiftItem? = null,
    val commandId: String = "",
    var translateInfo: TranslateInfo = TranslateInfo(),
)
