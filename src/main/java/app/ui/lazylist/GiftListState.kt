package app.ui.lazylist

/**
 * Both fields have defaults, so an empty state exists before any load.
 */
data class GiftListState(
    val giftList: List<Any> = emptyList(),
    val currentIndex: Int = 0,
)
