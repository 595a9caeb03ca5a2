/*
 * Click handler for one tab: it records the tab selection at once, then launches the pager scroll
 * and the page-selection sync in the given scope.
 */
package rankpage

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PagerScrollLambda(
    private val index : Int,
    private val scope  : CoroutineScope,
    private val tabSelection: MutableIntState,
    private val pagerState: PagerState,
    private val pageSelection: MutableIntState
) : () -> Unit{

    override fun invoke() {
        // Must be set before launching, because the coroutine scrolls to tabSelection, not to
        // index.
        tabSelection.intValue = index
        scope.launch {
            PagerScrollCoroutine(pagerState,tabSelection,pageSelection).invoke()
        }
    }

}
