/*
 * Starts the voice engine only when it has no RTC engine yet, and clears the remote uid on stop.
 */
package app.user

/** The RTC side of the calling page: the engine exists while it is open, the peer is forgotten when it closes. */
object ChannelSession {
    fun ensureStarted() {
        if (VoiceEngine.state.value.rtcEngine == null) VoiceEngine.initialize()
    }

    fun stop() {
        VoiceEngine.setRemoteUid(null)
    }
}
