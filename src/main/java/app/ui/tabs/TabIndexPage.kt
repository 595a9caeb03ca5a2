package app.ui.tabs

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import app.data.HomeTabStore
import app.support.AppLogger
import app.support.clickableNoRipple
import app.route.Navigator
import app.route.Route
import ui.theme.MainRoundedIndicator
import ui.theme.ThemeColors
import app.user.UserStateManager
import com.lanrezo.R
import com.lanrezo.data.models.BroadcasterWallTag
import com.lanrezo.ui.pages.home.index.HomeIndexContent
import com.lanrezo.ui.pages.home.index.TabIndexViewModel
import kotlinx.coroutines.launch

/**
 * Both a tap on a tab and a swipe of the pager end in the same updates to Navigator.wallCategory,
 * Navigator.wallTag and HomeTabStore, so the rest of the home screen sees one selection however it
 * was made.
 */
@Composable
fun TabIndexPage(model: TabIndexViewModel = viewModel()) {
    // The 40 dp top padding sits inside the background, so the border color also fills the strip
    // above the tabs.
    Box(modifier = Modifier.background(ThemeColors.borderColor)
            .padding(top = 40.dp)){
        Column(modifier = Modifier.fillMaxSize()) {
            // A plain remember, so the selection starts at 0 each time this page enters
            // composition and is not restored from saved state; it drives ScrollableTabRow's
            // selection and the bold weight of the labels.
            var tabIndex by remember {
                mutableIntStateOf(0)
            }
            // 事件协程构建器
            val coroutineScope = rememberCoroutineScope()
            // 标签列表
            val broadcasterWallTagList = UserStateManager.getState.strategyData?.broadcasterWallTagList
                ?: emptyList()
            // 创建 PagerState(主要用于管理 Pager 的状态)
            val pagerState = rememberPagerState { broadcasterWallTagList.size }


            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically
            ) {
                // Tabs and pager pages both index into broadcasterWallTagList, so tab i always
                // maps to page i. If strategyData is null the list is empty, no tabs are drawn and
                // the pager has zero pages. The indicator is given pagerState rather than
                // tabIndex.
                ScrollableTabRow(
                    selectedTabIndex = tabIndex,
                    modifier = Modifier.height(30.dp)
                        .weight(1f),
                    containerColor = Color.Transparent,
                    contentColor = Color.Transparent,
                    edgePadding = 0.dp,
                    // 选中时的下划线
                    indicator = { tabPositions -> MainRoundedIndicator(tabPositions,pagerState) },
                    divider = {},
                    tabs = {
                        broadcasterWallTagList.forEachIndexed { index, _ ->
                            val isSelected = index == tabIndex
                            // zIndex 2 raises each label box above siblings drawn at the default
                            // z-index of 0.
                            Box(modifier = Modifier
                                .zIndex(2f)
                                .height(30.dp)
                                .wrapContentWidth()
                                .padding(horizontal = 16.dp)
                                .clickableNoRipple {
                                    // Setting tabIndex first makes the reads of
                                    // broadcasterWallTagList[tabIndex] below use the tapped tab. A
                                    // box exists only for an existing entry, so inside this
                                    // handler the isNotEmpty check always passes.
                                    tabIndex = index
                                    // 当前的类别
                                    if(broadcasterWallTagList.isNotEmpty()){
                                        Navigator.wallCategory = broadcasterWallTagList[tabIndex].tagName
                                        // wallTag is only written when the tag has exactly one
                                        // sub-tag. Otherwise it keeps whatever an earlier tab set,
                                        // so the logged pair can mix two tabs.
                                        if(broadcasterWallTagList[tabIndex].subTagList.size == 1){
                                            Navigator.wallTag  = broadcasterWallTagList[tabIndex].subTagList[0]
                                        }
                                    }
                                    // HomeTabStore hears the new index before the pager has
                                    // started to move.
                                    HomeTabStore.onTabSelected(tabIndex)
                                    AppLogger.debug("当前选择的分类：${Navigator.wallCategory}-${Navigator.wallTag}")
                                    // animateScrollToPage suspends, so it runs in the
                                    // composition-bound scope, which is cancelled if this page
                                    // leaves composition mid-animation. When the scroll changes
                                    // currentPage, the LaunchedEffect below repeats the same
                                    // updates.
                                    coroutineScope.launch {
                                        pagerState.animateScrollToPage(tabIndex)
                                    }
                                },contentAlignment = Alignment.Center){
                                // The label reads the tag by loop index, not tabIndex. Example:
                                // with tags [A, B, C] and B tapped, tabIndex becomes 1, B's label
                                // turns W600 and A and C stay W400.
                                Text(text = broadcasterWallTagList[index].tagName,
                                    style = TextStyle(color = ThemeColors.whiteColor, fontSize =16.sp,
                                        fontWeight =  if(isSelected) FontWeight.W600 else FontWeight.W400))
                            }
                        }
                    },
                )
                // The ranking entrance is drawn only when isReviewPackage returns false; without
                // it the tab row's weight(1f) takes the whole width.
                if(!UserStateManager.isReviewPackage()){
                    Image(painter = painterResource(R.mipmap.ic_ranking_entrance),
                        contentDescription = "ranking", modifier = Modifier.size(width =40.dp,height = 39.dp)
                            .clickableNoRipple {
                                Navigator.navigateTo(Route.Ranking.route)
                            })
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            // Each page is built from the tag at the same index, and HomeIndexContent receives the
            // page number as its tabIndex rather than the selected tab, so every page keeps its
            // own position.
            HorizontalPager(state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
            ) { page ->
                HomeIndexContent(item = broadcasterWallTagList[page] , tabIndex = page)
            }
            // Keyed on the current page, so a swipe re-runs this and pulls tabIndex back in line
            // with the pager. It repeats the click handler's updates, so a tab chosen by tap and
            // one reached by swipe leave the same wall category, wall tag and store state.
            LaunchedEffect(pagerState.currentPage) {
                // On first composition currentPage is 0, so this sets category and tag for the
                // first tag before any tap. With an empty list the guard below skips indexing, yet
                // HomeTabStore still receives 0.
                tabIndex = pagerState.currentPage
                // 当前的类别
                if(broadcasterWallTagList.isNotEmpty()){
                    Navigator.wallCategory = broadcasterWallTagList[tabIndex].tagName
                    if(broadcasterWallTagList[tabIndex].subTagList.size == 1){
                        // As in the click handler, a tag with zero or several sub-tags leaves
                        // wallTag as it was.
                        Navigator.wallTag  = broadcasterWallTagList[tabIndex].subTagList[0]
                    }
                }
                HomeTabStore.onTabSelected(tabIndex)
                // This log and the one in the click handler can both fire for one tap, once on the
                // tap and again when the pager's page changes.
                AppLogger.debug("当前选择的分类：${Navigator.wallCategory}-${Navigator.wallTag}")
            }
        }
    }
    }
