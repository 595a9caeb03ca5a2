/*
 * Pairs an IM conversation with its peer's cached profile and derives the preview text for the
 * conversation-list row.
 */
package com.lanrezo.ui.pages.home.message

import app.support.getContent2
import app.support.getStringResource
import com.lanrezo.R
import com.lanrezo.data.db.BaseUserInfo
import com.lanrezo.data.models.rongcloud.SingleJsonMsg
import io.rong.imlib.model.Conversation
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage

// One row of the conversation list: the IM conversation and its peer's cached profile.
data class RCIMContact(val conversation: Conversation, val user: BaseUserInfo) {
    /** The row's second line, by the last message's registered type: a text's words, [Image] / [Voice] / [Gift], a custom message's content. */
    val secondPreview: String
        get() = when (val c = conversation.latestMessage) {
            // A conversation with no latest message previews as empty. Message types not matched
            // above use getContent2, or the generic label when that is empty.
            null -> ""
            is TextMessage -> c.content.orEmpty()
            is ImageMessage -> getStringResource(R.string.message_type_image)
            is HQVoiceMessage -> getStringResource(R.string.message_type_voice)
            is SingleJsonMsg -> getStringResource(if (c.contentType == "gift") R.string.message_type_gift else R.string.message_type_other)
            else -> c.getContent2().ifEmpty { getStringResource(R.string.message_type_other) }
        }
}
