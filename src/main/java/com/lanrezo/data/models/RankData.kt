/*
 * Holds one ranking entry, covering the user or broadcaster, their guild, online time and total
 * income coins.
 */
package com.lanrezo.data.models

/**
 * Only sort and userId are non-null, so every other field may be missing for an entry.
 */
data class RankData(
    val avatar: String?,
    val avatarMapPath: String?,
    val broadcasterId: Int?,
    val broadcasterName: String?,
    val broadcasterOnlineTime: Int?,
    val guildId: Int?,
    val guildName: String?,
    val nickname: String?,
    val sort: String,
    val totalIncomeCoins: Int?,
    val userId: String
)
