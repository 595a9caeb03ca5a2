/*
 * Holds one coin-goods offer with its pricing, promotion and timing fields, and toPayModel turns
 * it into PaymentArgs by copying selected fields in a fixed order.
 */
package com.lanrezo.data.models.promotion

import com.lanrezo.data.models.PaymentArgs

/**
 * Only the current prices go into payment; originalPrice, originalPriceRupee and the timing fields
 * stay on this object.
 */
data class CoinGoodsGetPromotionData(
    val capableRechargeNum: Int?,
    val code: String,
    val discount: Float,
    val exchangeCoin: Int,
    val extraCoin: Int,
    val extraCoinPercent: Int,
    val goodsId: String,
    val icon: String,
    val invitationId: String?,
    val isPromotion: Boolean,
    val originalCode: String?,
    val originalPrice: Float,
    val originalPriceRupee: Float,
    val price: Float,
    val priceRupee: Float,
    val localPaymentPriceRupee: Float,
    val localPayOriginalPrice: Float?,
    val rechargeNum: Int?,
    val remainMilliseconds: String?,
    val subType: Int?,
    val surplusMillisecond: Int,
    val tags: String,
    val type: String,
    val validity: Int?,
    val validityUnit: String?,
) {
    /**
     * The arguments are positional, so their order must match the PaymentArgs constructor;
     * paySource is the only value not taken from this offer.
     */
    fun toPayModel(paySource: String): PaymentArgs {
        return PaymentArgs(
            this.exchangeCoin,
            this.price,
            this.priceRupee,
            this.localPaymentPriceRupee,
            this.code,
            this.invitationId,
            this.subType,
            paySource,
            this.extraCoinPercent,
            this.extraCoinPercent,
            this.isPromotion
        )
    }
}
