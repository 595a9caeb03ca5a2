/*
 * Holds coin recharge screen state: a mutable selected index, a refresh flag and a promotion
 * countdown.
 */
package app.coin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf

data class CoinRechargeState(
    val currentIndex: MutableState<Int> = mutableIntStateOf(0),
    val isRefreshing: Boolean = false,
    val promotionCountDown: Long = 0L
)
