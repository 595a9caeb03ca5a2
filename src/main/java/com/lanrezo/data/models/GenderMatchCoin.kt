/*
 * Groups five read-only integer coin amounts for the male, female, both and goddess variants.
 */
package com.lanrezo.data.models

data class GenderMatchCoin(
    val maleCoins: Int,
    val femaleCoins: Int,
    val bothCoins: Int,
    val vipGoddessCoins: Int,
    val goddessCoins: Int
)
