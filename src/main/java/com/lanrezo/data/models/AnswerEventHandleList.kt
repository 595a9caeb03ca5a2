/*
 * Holds a handle type, a match string and a URL, all nullable.
 */
package com.lanrezo.data.models

data class AnswerEventHandleList(
    val handleType: Int?,
    val matchStr: String?,
    val toUrl: String?
)
