/*
 * Given a selected tab index, it launches a coroutine that records the page and then animates the
 * pager there.
 */
package app.ui.home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import app.route.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PageSelectListener(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val tabIndex: MutableIntState
) : (Int) -> Unit {

    override fun invoke(page: Int) {
        scope.launch {
            // These are set before the suspending scroll, so the new index is published without
            // waiting for the animation to finish.
            Navigator.setPageLevel(page)
            tabIndex.intValue = page

            // Use animateScrollToPage to smoothly scroll to the new page
            pagerState.animateScrollToPage(page)
        }
    }
}
