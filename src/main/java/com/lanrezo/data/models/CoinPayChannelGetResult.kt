/*
 * Coin pay channel fetch result; extra data and channel list can each be null.
 */
package com.lanrezo.data.models

data class CoinPayChannelGetResult(
    val extra: Extra?,
    val channelList: List<ChannelList>?
)
