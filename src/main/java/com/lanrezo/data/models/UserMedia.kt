/*
 * Holds one media item of a user, with its path, URLs, sort position, coin count and an optional
 * lock flag, and can build such an item from a bare avatar string.
 */
package com.lanrezo.data.models

data class UserMedia(
    val mediaId: String,
    val userId: String,
    val mediaType: String,
    val mediaPath: String,
    val thumbUrl: String,
    val middleThumbUrl: String?,
    val mediaUrl: String,
    val sort: Int,
    val coins: Int,
    val isLock: Boolean?
) {
    companion object {
        /**
         * Copies the one avatar string into every path and URL field, sets the type to "photo",
         * zero sort and coins, and marks the item unlocked.
         */
        fun mediaFromAvatar(avatar: String, userId: String): UserMedia {
            return UserMedia(
                mediaId = "",
                userId = userId,
                mediaType = "photo",
                mediaPath = avatar,
                thumbUrl = avatar,
                middleThumbUrl = avatar,
                mediaUrl = avatar,
                sort = 0,
                coins = 0,
                isLock = false
            )
        }
    }
}
