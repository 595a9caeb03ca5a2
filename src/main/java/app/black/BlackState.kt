/*
 * Immutable UI state for the block list: its entries plus separate loading and refreshing flags.
 */
package app.black

import com.lanrezo.data.models.BlackItem

data class BlackState(
    val blackList: List<BlackItem> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false
)
