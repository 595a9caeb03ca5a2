/*
 * Immutable value holder for four non-null strings: one media path and three URLs.
 */
package com.lanrezo.data.models

data class AvatarResp(
    val mediaPath: String,
    val mediaUrl: String,
    val middleThumbUrl: String,
    val thumbUrl: String
)
