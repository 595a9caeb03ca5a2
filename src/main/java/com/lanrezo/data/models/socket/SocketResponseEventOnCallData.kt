/*
 * Groups the data of a call event as one immutable value with no logic of its own: channel and
 * session ids, both parties' ids, prices, an RTC token, profile details and a nested level-power
 * message config.
 */
package com.lanrezo.data.models.socket

/**
 * As a data class, its equals, hashCode, toString and copy use all 28 properties. None of them is
 * nullable or has a default, so a Kotlin caller must pass every one.
 */
data class SocketResponseEventOnCallData(
    val channelName: String,
    val callCategory: Int,
    val clientSessionId: String,
    val fromUserId: Long,
    val toUserId: Long,
    val h5FromUserId: String,
    val h5ToUserId: String,
    val unitPrice: Int,
    val rtcToken: String,
    val gender: Int,
    val age: Int,
    val userType: Int,
    val level: Int,
    val country: String,
    val nickname: String,
    val avatar: String,
    val avatarThumbUrl: String,
    val isVip: Boolean,
    val isFree: Boolean,
    val broadcasterCallNotice: String,
    val broadcasterCallDesc: String,
    val broadcasterCallDescColourCode: String,
    val broadcasterUnitPrice: Int,
    val chooseVideoSdk: Int,
    val callFreeSeconds: Int,
    val isGreenMode: Boolean,
    val levelPowerMessageConfig: LevelPowerMessageConfig,
    val command: String,
)
