package app.broadcaster

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

// Requests more stories once the pager gets close to the last page.
internal suspend fun collectPagerLoadMore(
    pagerState: PagerState,
    wallState: BroadcasterWallState,
    pageState: State<Int>
) {
    // Because && binds tighter than ||, the second-to-last page always refreshes; the last page
    // refreshes only while more exist.
    if (pageState.value == pagerState.pageCount - 2 || pageState.value == pagerState.pageCount - 1 && !wallState.hasNoMore) {
        BroadcasterWallRepository.loadMoreStories()
    }
}
