/*
 * Pairs an order number with an integer status; neither can be null.
 */
package com.lanrezo.data.models

data class RechargeSearchResult(
    val orderNo: String,
    val status: Int,
)
