/*
 * Option set carrying two required strings: an invitation id and a pay channel.
 */
package com.lanrezo.data.models.promotion

data class CoinGetGoodsLastSpecialOfferV2Options(
    val invitationId: String,
    val payChannel: String,
)
