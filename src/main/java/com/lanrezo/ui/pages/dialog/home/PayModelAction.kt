/*
 * Click handler that turns its promotion into a pay model with AppConfig's default pay source and
 * opens PayChannelLogic's payment dialog.
 */
package com.lanrezo.ui.pages.dialog.home

import config.AppConfig
import app.user.PayChannelLogic
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData

class PayModelAction(private val coinGoodsGetPromotionData: CoinGoodsGetPromotionData) : () -> Unit {
    override fun invoke() {
        PayChannelLogic.showPaymentDialog(
            coinGoodsGetPromotionData.toPayModel(AppConfig.defaultPaySource())
        )
    }
}
