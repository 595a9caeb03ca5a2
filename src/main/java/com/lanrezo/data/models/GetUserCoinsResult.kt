/*
 * Carries a single read-only integer count of available coins.
 */
package com.lanrezo.data.models

data class GetUserCoinsResult(
    val availableCoins: Int
)
