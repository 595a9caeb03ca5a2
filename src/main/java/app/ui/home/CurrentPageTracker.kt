/*
 * Keeps the navigator's page level and the shared tab index in step with the pager's current page,
 * when invoked within a coroutine scope.
 */
package app.ui.home

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import app.route.Navigator
import kotlinx.coroutines.CoroutineScope

class CurrentPageTracker(
    private val pagerState: PagerState,
    private val tabIndex: MutableIntState
) {
    suspend operator fun CoroutineScope.invoke() {
        // Mid-scroll pages are skipped, so transient pages seen during a swipe or an animation are
        // never published.
        if (!pagerState.isScrollInProgress) {
            Navigator.setPageLevel(pagerState.currentPage)
            tabIndex.intValue = pagerState.currentPage
        }
    }
}
