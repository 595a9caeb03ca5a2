/*
 * Derives, only while the pager is idle, an offset from the current page and half the visible
 * indicator count.
 */
package app.preview

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class ScrollToCenterEffect(private val pagerState: PagerState, private val listState: LazyListState) {

  suspend operator fun invoke(scope: CoroutineScope) {
    if (!pagerState.isScrollInProgress) {
      val firstVisibleItem = listState.layoutInfo.visibleItemsInfo.firstOrNull()
      val lastVisibleItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
      // Last index minus first, so items 3..7 give 4; no visible items gives 0.
      val visibleItemCount = (lastVisibleItem?.index ?: 0) - (firstVisibleItem?.index ?: 0)
      val halfVisibleItemCount = visibleItemCount / 2

      // The computed offset is not used
      if (
        pagerState.currentPage > halfVisibleItemCount &&
          pagerState.currentPage < pagerState.pageCount - halfVisibleItemCount
      ) {
        // With half 2 and 10 pages, page 5 gives 3; pages 1 or 8 give 0.
        pagerState.currentPage - halfVisibleItemCount
      } else {
        0
      }
    }
  }
}
