package app.black

/**
 * Screen state for the block list; defaults describe an empty list that is neither loading nor
 * refreshing.
 */
data class BlackState(
    val blackList: List<Any> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false
)
