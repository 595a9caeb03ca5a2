/*
 * Home screen state of promotion data and a new-user reward, all null by default; only
 * activityPromotion is reassignable.
 */
package app.ui.home

import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData

data class HomeViewState(
    var activityPromotion: CoinGoodsGetGoodsLastSpecialOfferV2Data? = null,
    val userPromotion: CoinGoodsGetPromotionData? = null,
    val newUserGetReward: Int? = null
)
