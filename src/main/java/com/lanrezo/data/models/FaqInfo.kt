/*
 * Describes one FAQ entry whose fields are all nullable except isEval, which starts at 0 and can
 * change.
 */
package com.lanrezo.data.models

data class FaqInfo(
    val code: Int?,
    val handleType: Int?,
    val imageUrl: String?,
    val isViewExample: Boolean?,
    val messageAnswer: MessageAnswer?,
    val question: String?,
    val toUrl: String?,
    val type: Int?,
    var isEval: Int = 0
)
