/*
 * Carries a pick-up socket event: channel and session, chosen video SDK code, RTC token, both
 * users' ids, free-call seconds and broadcaster notice text.
 */
package com.lanrezo.data.models.socket

/**
 * Value equality compares all seventeen properties.
 */
data class SocketResponseEventOnPickUpData (
    val channelName: String,

    val callCategory: Int,

    val clientSessionId: String,

    val chooseVideoSdk: Int,

    val rtcToken: String,

    val fromUserId: Int,

    val toUserId: Int,

    val h5FromUserId: String,

    val h5ToUserId: String,

    val isFree: Boolean,

    val broadcasterCallNotice: String,

    val broadcasterCallDesc: String,

    val broadcasterCallDescColourCode: String,

    val isGreenMode: Boolean,

    val callFreeSeconds: Int,

    val levelPowerMessageConfig: LevelPowerMessageConfig,

    val command: String
)
