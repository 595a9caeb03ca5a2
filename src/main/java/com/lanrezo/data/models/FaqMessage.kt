/*
 * Models one FAQ chat message, with a default for every field.
 */
package com.lanrezo.data.models

import com.lanrezo.data.models.socket.TranslateInfo

/**
 * FaqMessage() alone builds an unsent message of type 0, and faqInfo and translateInfo can be set
 * later.
 */
data class FaqMessage(
    val type: Int = 0,
    val send: Boolean = false,
    val faq: Faq? = null,
    var faqInfo: FaqInfo? = null,
    val text: String? = null,
    var translateInfo: TranslateInfo? = null,
)
