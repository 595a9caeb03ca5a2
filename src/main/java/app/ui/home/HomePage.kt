/*
 * Builds the home screen: a pager with one page per tab, a bottom bar whose icons select pages,
 * and at most one promotional dialog chosen from HomeDialogManager's state. The tab list sets the
 * page count. tabIndex holds the highlighted tab and is kept in step with the pager by
 * CurrentPageTracker, while icon taps go through PageSelectListener. StartupTask runs once when
 * the page enters composition.
 */
package app.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.dialog.migrate.DialogType
import app.dialog.migrate.HomeDialogManager
import app.dialog.migrate.RegisterRewardDialog
import app.support.clickableNoRipple
import app.user.UserStateManager
import com.lanrezo.R
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData
import com.lanrezo.data.models.promotion.PresentedGetOnce
import com.lanrezo.ui.pages.dialog.home.NewUserRewardDialog
import com.lanrezo.ui.pages.dialog.home.RewardActivityDialog
import com.lanrezo.ui.pages.home.HomeViewModel
import dialog.PopupDialog

/** Home: a pager of Index / Stories / Match / Messages / Me with a bottom tab bar (Match only when compact). */
@Composable
fun HomePage(model: HomeViewModel = hiltViewModel()) {
    // The review package drops the Match tab; other builds keep all five.
    val compact = !UserStateManager.isReviewPackage()
    // Each pair is (normal, selected) icon. Dropping index 2 leaves home, stories, message and me,
    // so Messages moves to index 2 and Me to index 3.
    val icons = listOf(
        R.drawable.ic_tab_home to R.drawable.ic_tab_home_select, R.drawable.ic_tab_stories to R.drawable.ic_tab_stories_select,
        R.drawable.ic_tab_match to R.drawable.ic_tab_match_select, R.drawable.ic_tab_message to R.drawable.ic_tab_message_select,
        R.drawable.ic_tab_me to R.drawable.ic_tab_me_select
    ).let { if (compact) it else it.filterIndexed { i, _ -> i != 2 } }
    // The page count follows the filtered list: 5 tabs, or 4 in the review package.
    val pagerState = rememberPagerState { icons.size }
    // tabIndex drives the highlighted icon and is kept apart from pagerState.currentPage.
    val tabIndex = remember { mutableIntStateOf(0) }
    val onSelect = PageSelectListener(rememberCoroutineScope(), pagerState, tabIndex)
    LaunchedEffect(Unit) { with(StartupTask()) { invoke() } }
    // Reruns whenever the current page or the scrolling flag changes, so the tracker sees both a
    // page change and the scroll settling.
    LaunchedEffect(pagerState.currentPage, pagerState.isScrollInProgress) { with(CurrentPageTracker(pagerState, tabIndex)) { invoke() } }
    Scaffold(containerColor = Color.Black, contentColor = Color.White, bottomBar = {
        Box(Modifier.fillMaxWidth().navigationBarsPadding()) {
            // matchParentSize stretches the background to the bar's size without the image
            // deciding that size.
            Image(painterResource(R.mipmap.bg_bottom_tab), null, Modifier.matchParentSize(), contentScale = ContentScale.FillBounds)
            Row(Modifier.fillMaxWidth().height(60.dp), Arrangement.SpaceAround, Alignment.CenterVertically) {
                icons.forEachIndexed { i, (icon, selected) ->
                    Image(painterResource(if (tabIndex.intValue == i) selected else icon), null, Modifier.size(32.dp).clickableNoRipple { onSelect(i) })
                }
            }
        }
    }) { padding ->
        val content = HomePagerContent(PaddingValues(bottom = padding.calculateBottomPadding()), compact)
        // Only Scaffold's bottom inset is passed on, in content built with the same compact flag
        // that filtered the tab list.
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page -> with(content) { renderPage(page) } }
    }
    // home dialogs, one at a time from HomeDialogManager (the migrate-user one is in LanreZoApp)
    val param = HomeDialogManager.getCurrentParam()
    when (HomeDialogManager.getState().value.homeDialogType) {
        DialogType.RewardActivity -> (param as? CoinGoodsGetGoodsLastSpecialOfferV2Data)?.let { RewardActivityDialog(it) }
        DialogType.RewardNewUserDiscount -> (param as? CoinGoodsGetPromotionData)?.let { NewUserRewardDialog(it) }
        DialogType.RewardRegisterRewardOnce -> (param as? PresentedGetOnce)?.let { RegisterRewardDialog(it) }
        // The VIP popup takes no parameter, and its dismiss goes back through HomeDialogManager.
        DialogType.VipSubscription -> PopupDialog(onDismiss = { HomeDialogManager.dismissVipSubscription() })
        else -> {}
    }
}
