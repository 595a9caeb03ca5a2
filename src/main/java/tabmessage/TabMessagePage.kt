/*
 * Shows the home Messages tab as a row of three titles above a horizontal pager. The pager's
 * current page decides which title is highlighted, and tapping a title animates the pager to that
 * page. The view model holds the selected tab: the pager starts on it, and every page change is
 * written back to it. This keeps the chosen tab for as long as that view model lives.
 */
package tabmessage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.support.clickableNoRipple
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.conversation.ConversationPage
import com.lanrezo.ui.pages.home.message.TabMessageViewModel
import app.ui.follow.FollowedPage
import calllog.ui.CallLogPage
import kotlinx.coroutines.launch
import ui.theme.ThemeColors

// Messages tab of home: conversations, call log and followed users, one pager page each.
@Composable
fun TabMessagePage(viewModel: TabMessageViewModel = hiltViewModel()) {
    val titles = listOf("Messages", "Calls", "Followed")
    // The page count comes from titles.size, so a new title also needs its own branch in the
    // pager's when below.
    val pagerState = rememberPagerState(initialPage = viewModel.selectedTab) { titles.size }
    // Keyed on currentPage, so the effect restarts each time the page changes and copies the new
    // index into the view model.
    LaunchedEffect(pagerState.currentPage) { viewModel.selectedTab = pagerState.currentPage }
    // Needed because animateScrollToPage is a suspend function and the click handler is not.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.padding(16.dp), Arrangement.spacedBy(20.dp), Alignment.Bottom) {
            titles.forEachIndexed { index, title ->
                Text(
                    title,
                    Modifier.clickableNoRipple { scope.launch { pagerState.animateScrollToPage(index) } },
                    style = if (pagerState.currentPage == index) ThemeColors.titleSmallStyle else ThemeColors.bodyStyle
                )
            }
        }
        // weight(1f) gives the pager all the height left below the title row.
        HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
            when (page) {
                // The indices follow the order of titles: 0 is Messages, 1 is Calls, and any other
                // index (only 2 with three titles) falls to Followed.
                0 -> ConversationPage()
                1 -> CallLogPage.CallsPage()
                else -> FollowedPage()
            }
        }
    }
}
