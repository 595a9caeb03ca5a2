/*
 * Immutable record of one banner; only jumpUrl and templateName may be null.
 */
package com.lanrezo.data.models

data class BannerInfo(
    val type: Int,
    val pic: String,
    val jumpUrl: String?,
    val bizType: String,
    val position: List<Int>,
    val templateName: String?,
    val bannerPosition: Int
)
