/*
 * Carries the fields of a hang-up socket event, from both users' ids to an integer reason code.
 */
package com.lanrezo.data.models.socket

data class SocketResponseEventOnHangUpData(
    val channelName: String,
    val callCategory: Int,
    val callType: Int,
    val isQuickMatch: Boolean,
    val clientSessionId: String,
    val fromUserId: Int,
    val toUserId: Int,
    val h5FromUserId: String,
    val h5ToUserId: String,
    val reason: Int,
    val command: String
)
