/*
 * Animates the pager to the tab-selected page, then, after a 150 ms pause, syncs the page
 * selection to match.
 */
package rankpage

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

class PagerScrollCoroutine(
    private val pagerState: PagerState,
    private val tabSelection: MutableIntState,
    private val pageSelection: MutableIntState
) {

    suspend operator fun invoke() {
        pagerState.animateScrollToPage(tabSelection.intValue)
        delay(150)
        // Reads tabSelection again here, so a tab change made during the animation or pause is
        // what gets copied.
        pageSelection.intValue = tabSelection.intValue
    }

}
