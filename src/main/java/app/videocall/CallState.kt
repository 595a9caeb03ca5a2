/*
 * Mutable holder of a call's broadcaster, call type (default callIn) and loading flag.
 */
package app.videocall

import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.arguments.TypeEnum

data class CallState(
    var broadcaster: ChannelBroadcaster? = null,
    var type: TypeEnum = TypeEnum.callIn,
    var isLoading: Boolean= false
)
