/*
 * Describes one media item: a nullable path, plus a non-null type and three URLs.
 */
package com.lanrezo.data.models

data class ShortLinkMediaSearchResultItem(
    val mediaPath: String?,
    val mediaType: String,
    val thumbUrl: String,
    val middleThumbUrl: String,
    val mediaUrl: String
)
