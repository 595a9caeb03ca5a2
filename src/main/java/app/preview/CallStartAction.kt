/*
 * Starts a private call with the user in info by building CallArguments from that user and handing
 * them to CallStateHolder.startCall2.
 */
package app.preview

import app.user.CallStateHolder
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.models.BaseSecondUserInfo

class CallStartAction(private val info: BaseSecondUserInfo) {
  operator fun invoke(enabled: Boolean) {
    CallStateHolder.startCall2(
      CallArguments(ChannelBroadcaster.fromBaseSecondUserInfo(info), CallTypeEnum.private_, 4)
    )
  }
}
