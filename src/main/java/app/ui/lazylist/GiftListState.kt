/*
 * Snapshot of the loaded gifts and a selected index, defaulting to empty and 0.
 */
package app.ui.lazylist

import com.lanrezo.data.models.GiftItem

data class GiftListState(
    val giftList: List<GiftItem> = emptyList(),
    val currentIndex: Int = 0,
)
