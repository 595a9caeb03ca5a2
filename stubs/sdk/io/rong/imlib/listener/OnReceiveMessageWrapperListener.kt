// Stand-in for the RongCloud IM SDK's receive listener: RongCoreClient calls it for each message delivered to this user.
package io.rong.imlib.listener

import io.rong.imlib.model.Message
import io.rong.imlib.model.ReceivedProfile

abstract class OnReceiveMessageWrapperListener {
    abstract fun onReceivedMessage(message: Message, profile: ReceivedProfile)
}
