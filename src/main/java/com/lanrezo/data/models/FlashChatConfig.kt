/*
 * Holds two flags and residueFreeCallTimes, the only field that can change after construction.
 */
package com.lanrezo.data.models

data class FlashChatConfig(
    val isSwitch: Boolean,
    val isFreeCall: Boolean,
    var residueFreeCallTimes: Int
)
