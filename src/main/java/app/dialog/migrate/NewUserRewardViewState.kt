/*
 * Screen state for the new-user discount dialog; its promotion data is null until supplied.
 */
package app.dialog.migrate

import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData

data class NewUserRewardViewState(
    val promotionData: CoinGoodsGetPromotionData? = null,
)
