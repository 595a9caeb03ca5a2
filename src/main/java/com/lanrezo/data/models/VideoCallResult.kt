/*
 * Carries a video call's channel, broadcaster id, duration, tag lists, recommendations and
 * club-service flag.
 */
package com.lanrezo.data.models

data class VideoCallResult(
    val channelName: String,
    val broadcasterId: String,
    val duration: Int,
    val tagList: List<String>,
    val badTagList: List<String>,
    val recommendList: List<RecommendList>,
    val isClubService: Boolean,
)
