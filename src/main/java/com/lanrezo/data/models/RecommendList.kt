/*
 * Holds one broadcaster's identity, avatars, gender code and integer unit price.
 */
package com.lanrezo.data.models

data class RecommendList(
    val broadcasterId: String,
    val broadcasterName: String,
    val avatarThumbUrl: String,
    val avatarMapPath: String,
    val gender: Int,
    val unitPrice: Int,
)
