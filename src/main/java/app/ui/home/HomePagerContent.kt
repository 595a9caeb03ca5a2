/*
 * Renders one home pager page in a full-width box padded at the bottom, mapping the pager index to
 * one of five tab screens.
 */
package app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.broadcaster.StoriesTabPage
import app.tabme.TabMePage
import app.ui.tabs.TabIndexPage
import match.TabMatchPage
import tabmessage.TabMessagePage

class HomePagerContent(
    private val contentPadding: PaddingValues,
    private val compact: Boolean
) {
    @Composable
    fun PagerScope.renderPage(page: Int) {
        // When not compact, indices above 1 shift by one, so the match tab is never shown: page 2
        // renders position 3, the messages tab, and page 3 renders the me tab.
        val position = if (!compact && page > 1) {
            page + 1
        } else {
            page
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = contentPadding.calculateBottomPadding()),
            contentAlignment = Alignment.TopStart
        ) {
            // Any position outside 0 to 4 leaves the box empty.
            when (position) {
                0 -> TabIndexPage()
                1 -> StoriesTabPage()
                2 -> TabMatchPage()
                3 -> TabMessagePage()
                4 -> TabMePage()
            }
        }
    }
}
