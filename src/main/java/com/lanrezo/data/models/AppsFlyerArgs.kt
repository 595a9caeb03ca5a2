/*
 * Builds an attribution record from two sources: campaign fields looked up in a string map, and
 * the device ID, package name, user ID and version name read when fromMap runs. Only fromMap fills
 * the identifier fields from those utilities; the constructor takes every value directly.
 */
package com.lanrezo.data.models

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import app.user.UserManager

data class AppsFlyerArgs(
    val adgroupId: String,

    val adset: String,

    val adsetId: String,

    val afChannel: String,

    val afStatus: String,

    val agency: String,

    val campaign: String,

    val campaignId: String,

    val deviceId: String,

    val pkg: String,

    val userId: String,

    val utmSource: String,

    val ver: String
) {
    companion object {
        fun fromMap(afMap: Map<String, String>): AppsFlyerArgs {
            // Each absent key falls back to an empty string, so every field stays non-null even
            // for an empty map.
            val adgroupId = afMap["adgroup_id"] ?: ""
            val adset = afMap["adset"] ?: ""
            val adsetId = afMap["adset_id"] ?: ""
            val agency = afMap["agency"] ?: ""
            val afChannel = afMap["af_channel"] ?: ""
            val campaign = afMap["campaign"] ?: ""
            val campaignId = afMap["campaign_id "] ?: "" // 注意key里的空格
            // utmSource is read from the media_source key, not from a utm key.
            val utmSource = afMap["media_source"] ?: ""
            val afStatus = afMap["af_status"] ?: ""
            // The !! turns a null result from these utilities into a NullPointerException rather
            // than an incomplete record.
            val deviceId = DeviceUtils.getAndroidID()!!
            val pkg = AppUtils.getAppPackageName()!!
            val userId = UserManager.userId()
            val ver = AppUtils.getAppVersionName()!!
            return AppsFlyerArgs(
                adgroupId = adgroupId,
                adset = adset,
                adsetId = adsetId,
                afChannel = afChannel,
                afStatus = afStatus,
                agency = agency,
                campaign = campaign,
                campaignId = campaignId,
                deviceId = deviceId,
                pkg = pkg,
                userId = userId,
                utmSource = utmSource,
                ver = ver
            )
        }
    }
}
