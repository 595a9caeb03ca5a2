/*
 * Immutable value holding one Boolean, isOpen; as a data class, it gets generated equality and
 * copy.
 */
package com.lanrezo.data.models.socket

data class LevelPowerMessageConfig(
    val isOpen: Boolean
)
