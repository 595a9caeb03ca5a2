/*
 * Immutable holder for the cached payment channel result, null until fetched.
 */
package app.user

import com.lanrezo.data.models.CoinPayChannelGetResult

data class PayChannelState(
    val coinPayChannelGetResult: CoinPayChannelGetResult? = null,
)
