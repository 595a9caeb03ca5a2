/*
 * Immutable record of a guide configuration: content text, icon and package names, app id, URL and
 * an integer coin reward, with invite code, redirect and source allowed to be null.
 */
package com.lanrezo.data.models

data class StrongGuideConfigData(
    val content: String,
    val inIcon: String,
    val inPkgName: String,
    val inviteCode: String?,
    val iosAppId: String,
    val pkgname: String,
    val nativeRechargeRedirect: Int?,
    val rewardCoins: Int,
    val source: Int?,
    val url: String
)
