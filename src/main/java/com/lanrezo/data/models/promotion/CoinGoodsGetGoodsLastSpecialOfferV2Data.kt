/*
 * Holds one special-offer goods record with its prices, coin amounts, promotion and recharge
 * fields, and turns it into PaymentArgs through toPayModel.
 */
package com.lanrezo.data.models.promotion

import androidx.compose.runtime.internal.StabilityInferred
import com.lanrezo.data.models.PaymentArgs

@StabilityInferred(parameters = 0)
data class CoinGoodsGetGoodsLastSpecialOfferV2Data(
    val goodsId: String,
    val code: String,
    val icon: String,
    val type: String,
    val tags: String?,
    val discount: Float,
    val originalPrice: Float,
    val price: Float,
    val exchangeCoin: Int,
    val originalPriceRupee: Float,// 原始价格金额 rupee 卢比
    val priceRupee: Float,// 实际价格金额 rupee 卢比
    val localPaymentPriceRupee: Float,// 本地实际价格金额 rupee 卢比
    val isPromotion: Boolean,
    val extraCoinPercent: Int,
    val extraCoin: Int,
    var remainMilliseconds: String,

    val rechargeNum: Int,
    val capableRechargeNum: Int,
    val invitationId: String,
    val activityPic: String,
    val activitySmallPic: String,
    val activityName: String,
    val thirdpartyCoinPercent: Int,

    val  localPayOriginalPrice: Float,// 本地原始价格
    val localPayPrice: Float,// 本地实际价格
) {
    /**
     * Arguments are passed by position, so reordering them here or in PaymentArgs would silently
     * swap same-typed values; originalPrice, extraCoin and both local pay prices are not passed
     * on.
     */
    fun toPayModel(paySource: String): PaymentArgs {
        // The seventh argument is always a literal 0, and paySource is the only value the caller
        // supplies.
        return PaymentArgs(
            exchangeCoin,
            price,
            priceRupee,
            localPaymentPriceRupee,
            code,
            invitationId,
            0,
            paySource,
            extraCoinPercent,
            thirdpartyCoinPercent,
            isPromotion
        )
    }
}
