/*
 * Pairs a channel broadcaster with a TypeEnum for a page.
 */
package com.lanrezo.data.arguments

data class CallPageArguments(val channelBroadcaster: ChannelBroadcaster, val type: TypeEnum)
