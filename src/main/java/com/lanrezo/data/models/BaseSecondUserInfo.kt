/*
 * Gives one flat user record with mostly non-null fields and defaults. Two companion factories
 * fill it from either a BaseUserInfo or a UserInfo, and map nulls to defaults.
 */
package com.lanrezo.data.models

import com.lanrezo.data.db.BaseUserInfo

data class BaseSecondUserInfo(
    val userId: String,
    val nickname: String? = "",
    val avatar: String? = "",
    val age: Int = 0,
    val gender: Int = 1,
    val country: String = "",
    val followStatus: Int = 0,
    val blackStatus: Int = 0,
    val callCoins: Int = 0,
    val followNum: Int = 0,
    val isFriend: Boolean = false,
    val isMultiple: Boolean = false,
    val onlineStatus: String = ""
){
    companion object {
        /**
         * Copies only userId, nickname and avatar. Every other field keeps its constructor
         * default, so age is 0, gender is 1 and followStatus is 0.
         */
        fun fromBaseUserInfo(baseUserInfo: BaseUserInfo): BaseSecondUserInfo {
            return BaseSecondUserInfo(
                userId = baseUserInfo.userId,
                nickname = baseUserInfo.nickname,
                avatar = baseUserInfo.avatar
            )
        }

        /**
         * followStatus and blackStatus turn nullable Booleans into 1 or 0. For example, isFriend =
         * null gives followStatus 0 and isFriend false. Null numeric and string fields become 0 or
         * "", and callCoins is taken from unitPrice.
         */
        fun fromUserInfo(userInfo: UserInfo): BaseSecondUserInfo{
            return BaseSecondUserInfo(
                userId = userInfo.userId,
                nickname = userInfo.nickname,
                avatar = userInfo.getAvailableAvatarUrl(),
                age = userInfo.age,
                gender = userInfo.gender,
                country = userInfo.country ?: "",
                followStatus = if (userInfo.isFriend == true) 1 else 0,
                blackStatus = if (userInfo.isBlock == true) 1 else 0,
                callCoins = userInfo.unitPrice ?: 0,
                followNum = userInfo.followNum ?: 0,
                isFriend = userInfo.isFriend ?: false,
                isMultiple = userInfo.isMultiple ?: false,
                onlineStatus = userInfo.onlineStatus ?: ""
            )
        }
    }
}
