/*
 * Pairs a voice-to-text on/off flag with an integer unit price.
 */
package com.lanrezo.data.models

data class VoiceToTextConfig(
    val voiceToTextSwitch: Boolean,
    val voiceToTextUnitPrice: Int,
)
