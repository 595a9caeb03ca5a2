/*
 * Holds one gift's code, coin price, optional count, optional texts and icon paths, and sort
 * order.
 */
package com.lanrezo.data.models

data class GiftItem(
    val code: String,
    val coinPrice: Int,
    val count: Int?,
    val giftDesc: String?,
    val iconPath: String?,
    val iconThumbPath: String?,
    val name: String?,
    val sortNo: Int
)
