/*
 * Groups three lists of GiftNum entries, one each for activity, normal and special-effects gifts.
 */
package com.lanrezo.data.models

data class GiftCountData(
    val activityGiftNum: List<GiftNum>,
    val normalGiftNum:List<GiftNum>,
    val specialEffectsGiftNum: List<GiftNum>
)
