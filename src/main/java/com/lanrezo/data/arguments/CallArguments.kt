/*
 * Bundles broadcaster, call type and numeric source for a call.
 */
package com.lanrezo.data.arguments

data class CallArguments(val channelBroadcaster: ChannelBroadcaster, val callType: CallTypeEnum, val callSource: Int)
