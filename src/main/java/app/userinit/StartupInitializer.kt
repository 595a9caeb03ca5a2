/*
 * Creates the voice engine only when none exists, so repeated calls do nothing further.
 */
package app.userinit

import app.user.VoiceEngine

/** Last start-up step: what needs the login and the app config, i.e. the RTC engine. */
object StartupInitializer {
    fun initialize() {
        if (VoiceEngine.state.value.rtcEngine == null) VoiceEngine.initialize()
    }
}
