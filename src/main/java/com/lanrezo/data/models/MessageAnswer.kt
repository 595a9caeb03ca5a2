/*
 * Holds optional content text and an optional list of AnswerEventHandleList entries.
 */
package com.lanrezo.data.models

data class MessageAnswer(
    val answerEventHandleList: List<AnswerEventHandleList>?,
    val content:String?
)
