/*
 * Pairs a required pay channel with a subscription flag that stays false unless set.
 */
package com.lanrezo.data.models.promotion

data class CoinGoodsGetPromotionOptions(
    val isIncludeSubscription: Boolean = false,
    val payChannel: String,
)
