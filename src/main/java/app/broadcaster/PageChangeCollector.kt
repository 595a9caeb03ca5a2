/*
 * Tells the view model which broadcaster is selected, using the pager's current page index.
 */
package app.broadcaster

import androidx.compose.foundation.pager.PagerState

internal suspend fun collectPageChange(viewModel: BroadcasterViewModel, pagerState: PagerState) {
    viewModel.selectBroadcaster(pagerState.currentPage)
}
