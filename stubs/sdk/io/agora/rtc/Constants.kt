// Stand-in for the Agora RTC SDK 3.x constants (io.agora.rtc.Constants): the called ones only.
package io.agora.rtc

object Constants {
    const val CHANNEL_PROFILE_COMMUNICATION = 0
}
