// Stand-in for the Agora RTC SDK 3.x callback base class (io.agora.rtc.IRtcEngineEventHandler); fired by the RtcEngine stand-in.
package io.agora.rtc

abstract class IRtcEngineEventHandler {
    /**
     * Empty here, while Agora's version carries uid, size and bitrate fields.
     */
    class RemoteVideoStats
    open fun onConnectionInterrupted() {}
    open fun onConnectionLost() {}
    open fun onConnectionStateChanged(state: Int, reason: Int) {}
    open fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
    open fun onLastmileQuality(quality: Int) {}
    open fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {}
    open fun onRemoteVideoStats(stats: RemoteVideoStats?) {}
    open fun onUserJoined(uid: Int, elapsed: Int) {}
    open fun onUserOffline(uid: Int, reason: Int) {}
}
