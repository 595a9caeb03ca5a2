/*
 * Immutable snapshot of the voice call engine's key, user IDs and engine instance.
 */
package app.user

import io.agora.rtc.RtcEngine

data class AgoraState(
   val appKey: String? = null,
   //本地用户ID
   val localUid:Int? = 0,
   //远程用户ID
   val remoteUid:Int? = 0,
   //声网实例
   val rtcEngine: RtcEngine? = null,

)
