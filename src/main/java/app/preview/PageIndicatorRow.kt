/*
 * Adds one indicator item per pager page to a lazy list, each given its index for highlighting.
 */
package app.preview

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState

class PageIndicatorRow(private val state: PagerState) {
  operator fun invoke(scope: LazyListScope) {
    val itemContent = PageIndicatorItem(state)
    scope.items(state.pageCount) { index -> itemContent(this, index) }
  }
}
