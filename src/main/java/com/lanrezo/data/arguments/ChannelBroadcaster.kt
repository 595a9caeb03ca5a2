/*
 * Builds one ChannelBroadcaster from three different user models through companion factory
 * functions. Nullable source fields become an empty string, zero or false, so callers get mostly
 * non-null values. isBlock and userStatus stay nullable, and only fromUserInfo supplies a block
 * flag; the other two factories set it to null. avatarUrl is the only var, so it can be replaced
 * after construction.
 */
package com.lanrezo.data.arguments

import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.data.models.BroadcasterItem
import com.lanrezo.data.models.UserInfo

data class ChannelBroadcaster(
    val userId: String,
    val nickname: String,
    var avatarUrl: String,
    val gender: Int,
    val age: Int,
    val country: String,
    val callCoins: Int,
    val followNum: Int = 0,
    val isFriend: Boolean = false,
    val isMultiple: Boolean = false,
    val isBlock: Boolean?,
    val userStatus: String?,
) {
    companion object {

        /**
         * avatarUrl takes the first non-null value of avatarUrl, avatarMiddleThumbUrl,
         * avatarThumbUrl and then avatar. For example, if only avatarThumbUrl is set, that value
         * is used, and if all four are null the result is an empty string. callCoins is read from
         * unitPrice, and userStatus from onlineStatus.
         */
        fun fromUserInfo(broadcasterItem: UserInfo): ChannelBroadcaster {
            return ChannelBroadcaster(
                userId = broadcasterItem.userId,
                nickname = broadcasterItem.nickname ?: "",
                avatarUrl = broadcasterItem.avatarUrl
                    ?: broadcasterItem.avatarMiddleThumbUrl
                    ?: broadcasterItem.avatarThumbUrl
                    ?: broadcasterItem.avatar
                    ?: "",
                gender = broadcasterItem.gender,
                age = broadcasterItem.age,
                country = broadcasterItem.country ?: "",
                callCoins = broadcasterItem.unitPrice ?: 0,
                followNum = broadcasterItem.followNum ?: 0,
                isFriend = broadcasterItem.isFriend ?: false,
                isMultiple = broadcasterItem.isMultiple ?: false,
                isBlock = broadcasterItem.isBlock,
                userStatus = broadcasterItem.onlineStatus
            )
        }

        /**
         * nickname and country are passed through without a fallback, unlike fromUserInfo.
         * callCoins, followNum and both flags fall back to 0 or false when null.
         */
        fun fromBroadcasterItem(broadcasterItem: BroadcasterItem): ChannelBroadcaster {
            return ChannelBroadcaster(
                userId = broadcasterItem.userId,
                nickname = broadcasterItem.nickname,
                avatarUrl = broadcasterItem.avatar ?: "",
                gender = broadcasterItem.gender,
                age = broadcasterItem.age,
                country = broadcasterItem.country,
                callCoins = broadcasterItem.callCoins ?: 0,
                followNum = broadcasterItem.followNum ?: 0,
                isFriend = broadcasterItem.isFriend ?: false,
                isMultiple = broadcasterItem.isMultiple ?: false,
                isBlock = null,
                userStatus = broadcasterItem.status
            )
        }

        /**
         * Only nickname and avatar get empty-string fallbacks; the numeric and boolean fields are
         * copied without any default.
         */
        fun fromBaseSecondUserInfo(broadcasterItem: BaseSecondUserInfo): ChannelBroadcaster {
            return ChannelBroadcaster(
                userId = broadcasterItem.userId,
                nickname = broadcasterItem.nickname ?: "",
                avatarUrl = broadcasterItem.avatar ?: "",
                gender = broadcasterItem.gender,
                age = broadcasterItem.age,
                country = broadcasterItem.country,
                callCoins = broadcasterItem.callCoins,
                followNum = broadcasterItem.followNum,
                isFriend = broadcasterItem.isFriend,
                isMultiple = broadcasterItem.isMultiple,
                isBlock = null,
                userStatus = broadcasterItem.onlineStatus
            )
        }

    }
}
