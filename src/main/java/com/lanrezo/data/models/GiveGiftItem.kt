/*
 * Has the same fields as GiftItem except that count becomes a required num.
 */
package com.lanrezo.data.models

data class GiveGiftItem(
    val code: String,
    val coinPrice: Int,
    val num: Int,
    val giftDesc: String?,
    val iconPath: String?,
    val iconThumbPath: String?,
    val name: String?,
    val sortNo: Int
)
