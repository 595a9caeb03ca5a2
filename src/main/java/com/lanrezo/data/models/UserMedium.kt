/*
 * Groups four non-null path and URL strings for one media item.
 */
package com.lanrezo.data.models

data class UserMedium(
    val mediaPath: String,
    val mediaUrl: String,
    val middleThumbUrl: String,
    val thumbUrl: String,
)
