/*
 * Bundles the inputs of one payment: coin count, several prices, a code, an invitation id, a
 * subtype and coin bonus percentages.
 */
package com.lanrezo.data.models

/**
 * Only paySource can be reassigned after construction; isPromotion defaults to false when omitted.
 */
data class PaymentArgs(
    val exchangeCoin: Int?,
    val price: Float?,
    val priceRupee: Float?,
    val localPaymentPriceRupee: Float?,
    val code: String?,
    val invitationId: String?,
    val subType: Int?,
    var paySource: String,
    val extraCoinPercent: Int?,
    val thirdpartyCoinPercent: Int?,
    val isPromotion: Boolean = false
)
