/*
 * Immutable payment status record holding order number, user id, code and status as strings, plus
 * the paid amount as a Double.
 */
package com.lanrezo.data.models

data class ThirdPartyPayStatusMessageBean(
    val orderNo: String,
    val userId: String,
    val code: String,
    val status: String,
    val payAmount:Double
)
