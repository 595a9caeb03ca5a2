/*
 * Holds one user's profile as a data class whose fields are all read-only except isFriend, with
 * nullable fields for values that may be absent. Its single method, getAvailableAvatarUrl, picks
 * one avatar address from four candidate fields.
 */
package com.lanrezo.data.models

import app.support.isHttpUrl

/**
 * 用户信息
 */
data class UserInfo(
    val userId: String,
    val userType: Int,
    val nickname: String,
    val isInternal: Boolean?,
    val avatar: String?,
    val avatarUrl: String?,
    val avatarThumbUrl: String?,
    val avatarMiddleThumbUrl: String?,
    val gender: Int,
    val birthday: String,
    val age: Int,
    val country: String?,
    val pkgName: String?,
    val mediumList: List<UserMedium>?,
    val mediaList: List<UserMedia>?,
    val avatarRespList: List<AvatarResp>?,
    val about: String?,
    val isAnswer: Boolean?,
    val availableCoins: Int?,
    val auditStatus: Int?,
    val isShowReviewSupplementTips: Boolean?,
    val tagsList: List<Any>?,
    val tagDetails: List<TagDetails>?,
    val rongcloudToken: String?,
    val isRecharge: Boolean?,
    val isVip: Boolean?,
    val level: Int?,
    val followNum: Int?,
    val praiseNum: Int?,
    val isBlock: Boolean?,
    val isSwitchNotDisturbIm: Boolean?,
    val isSwitchNotDisturbCall: Boolean?,
    val isHavePassword: Boolean?,
    val isReview: Boolean?,
    val isMultiple: Boolean?,
    val registerPkgName: String?,
    val registerCountry: String?,
    val loginPkgName: String?,
    val createTime: Any,
    var isFriend: Boolean?,
    val unitPrice: Int?,
    val language: String?,
    val onlineStatus: String?,
    val vipExpiryTime: String?,
    val vipUnitPrice: Int?
) {
    /**
     * 获取可用的头像 URL
     */
    fun getAvailableAvatarUrl(): String {
        // Tries the fields in the fixed order avatarThumbUrl, avatarUrl, avatarMiddleThumbUrl,
        // avatar, and returns the first that is non-null, non-empty and passes isHttpUrl. For
        // example, if avatarThumbUrl is empty and avatarUrl passes, avatarUrl is returned. If none
        // qualify, the result is an empty string rather than null, so callers must check for
        // emptiness.
        return avatarThumbUrl?.takeIf { it.isNotEmpty() && it.isHttpUrl() }
            ?: avatarUrl?.takeIf { it.isNotEmpty() && it.isHttpUrl() }
            ?: avatarMiddleThumbUrl?.takeIf { it.isNotEmpty() && it.isHttpUrl() }
            ?: avatar?.takeIf { it.isNotEmpty() && it.isHttpUrl() }
            ?: ""
    }
}
