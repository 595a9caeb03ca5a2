/*
 * Translation state for a message; only translateError is read-only, the other three fields are
 * mutable.
 */
package com.lanrezo.data.models.socket

data class TranslateInfo(
    var translateResult: String = "",
    var isTranslating: Boolean = false,
    var hasTranslate: Boolean = false,
    val translateError: Boolean = false,
)
