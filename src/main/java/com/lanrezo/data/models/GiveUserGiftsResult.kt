/*
 * Carries one non-null coin count, and equality compares only that count.
 */
package com.lanrezo.data.models

data class GiveUserGiftsResult(
    val coins: Int
)
