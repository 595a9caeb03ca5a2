/*
 * Data holder for one broadcaster's profile, call pricing, media paths and current status.
 */
package com.lanrezo.data.models

/**
 * status, followNum and isFriend are var, so callers can update them in place on a shared
 * instance.
 */
data class BroadcasterItem(
    val userId: String,
    val nickname: String,
    val avatar: String?,
    val avatarMapPath: String?,
    val gender: Int,
    val age: Int,
    val country: String,
    var status: String,
    val callCoins: Int?,
    val unit: String?,
    val videoMapPaths: List<String>?,
    var followNum: Int?,
    var isFriend: Boolean?,
    val isMultiple: Boolean?,
    val about: String?,
    val activityTagUrl: String?,
    val videoPaths: List<VideoPaths>?
)
