package app.dialog.migrate

import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data

/**
 * Holds the special offer shown in the reward activity dialog; null until set.
 */
data class RewardActivityViewState(
    val activityItemReal: CoinGoodsGetGoodsLastSpecialOfferV2Data? = null,
)
