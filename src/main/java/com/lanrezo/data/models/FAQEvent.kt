/*
 * Describes an FAQ feedback event, with tm defaulting to its creation time in epoch milliseconds.
 */
package com.lanrezo.data.models

data class FAQEvent(
    val subType: String = "faq",
    val event: String? = "reply",
    val question: String?,
    val isHelpful: Boolean?,
    var tm: Long = System.currentTimeMillis()
)
