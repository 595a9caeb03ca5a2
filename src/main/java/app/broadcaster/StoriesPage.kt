/*
 * Renders a pull-to-refresh staggered grid of broadcaster cards that loads more pages as it
 * scrolls, hosted inside a one-tab pager. StoriesTabPage draws a tab row above a HorizontalPager
 * whose page is StoriesPage. Tab clicks scroll the pager, and the pager's current page is copied
 * back into the selected tab. StoriesPage reads one state object from StoriesViewModel. It asks
 * the view model to refresh on pull, to load more when the grid nears its bottom, and scrolls to
 * the top when the state asks for it. Each card is drawn by AnchorItem, which navigates to the
 * video player route with its index when tapped.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package app.broadcaster

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanrezo.R
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.models.BroadcasterItem
import kotlinx.coroutines.launch
import ui.theme.ThemeColors
import ui.theme.Empty
import ui.theme.ImageComponents
import ui.theme.Loading
import ui.theme.NoDataWidget
import ui.theme.checkAgroPermission
import app.support.TextEllipsis
import app.support.AppLogger
import app.support.clickableNoRipple
import app.support.formatCount
import app.support.isNearBottomStaggered
import app.route.Navigator
import app.route.Route
import app.user.UserStateManager
import app.user.CallStateHolder
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import com.lanrezo.ui.pages.home.stories.StoriesViewModel

/**
 * 渲染主播卡片
 *
 * @param index 卡片索引
 * @param item 主播数据项
 * @param onClick 点击回调
 */
@Composable
private fun AnchorItem(
    index: Int,
    item: BroadcasterItem,
    onClick: () -> Unit
) {

    // The fixed 167dp width is the same as the FixedSize column width in StoriesPage's grid. The
    // whole card is tappable and passes its list index, not the item itself, to the player route.
    Box(
        modifier = Modifier
            .height(220.dp)
            .width(167.dp)
            .background(Color.Transparent, RoundedCornerShape(50))
            .clickableNoRipple {

                // 跳转主播视频流页面
                Navigator.navigateWithArgs(Route.AnchorVideoPlayerPage.route, index)
            },
        contentAlignment = Alignment.TopStart

    ) {
        // The cover falls back from the first video's middle thumbnail to its plain thumbnail,
        // then to the avatar. An empty videoPaths list also falls back to the avatar.
        val coverUrl = item.videoPaths?.firstOrNull()?.middleThumbUrl ?: item.videoPaths?.firstOrNull()?.thumbUrl ?: (item.avatar)
        // The cover is declared first in the Box, so the info row and play icon declared after it
        // are drawn on top of it.
        ImageComponents.OkImage(
            coverUrl,
            modifier = Modifier
                .fillMaxHeight()
                .width(167.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop,
            contentDescription = "avatar",
            placeholder = painterResource(R.mipmap.user_details_empy)
        )

        // 主播信息（底部）
        Row(
            modifier = Modifier
                .padding(start = 6.dp, end = 6.dp, bottom = 8.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null avatar is passed as an empty url, and the same painter is given for both the
            // placeholder and the error case.
            ImageComponents.CircleImage(
                url = item.avatar ?: "",
                size = 30.dp,
                placeholder = painterResource(R.mipmap.user_details_empy),
                error = painterResource(R.mipmap.user_details_empy)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the nickname only the space left after the avatar and, when shown,
            // the like icon and count, so a long name is cut with an ellipsis instead of pushing
            // those out of the row.
            Text(
                text = TextEllipsis.truncateShort(item.nickname),
                modifier = Modifier
                    .padding(end = 8.dp)
                    .weight(1f),
                style = TextStyle(
                    color = ThemeColors.orangeColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W600
                ),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // When isReviewPackage returns true, the like icon and follower count are left out
            // entirely. Otherwise the icon follows isFriend, where null counts as not liked.
            if (!UserStateManager.isReviewPackage()) {
                ImageComponents.OkImage(
                    if (item.isFriend == true) R.drawable.ic_liked else R.drawable.ic_like,
                    modifier = Modifier.width(16.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = item.followNum.formatCount(),
                    style = ThemeColors.labelStyle
                )
            }
        }

        // 播放按钮居中
        Image(
            painter = painterResource(id = R.drawable.ic_anchor_play),
            contentDescription = "",
            modifier = Modifier
                .size(35.dp)
                .align(Alignment.Center)
        )
    }
}

/**
 * Stories 页面内容
 * 主播卡片流，点击播放视频
 */
@Composable
fun StoriesPage(viewModel: StoriesViewModel = hiltViewModel()) {

    // The state object is read once per composition, and every flag used below (isLoading,
    // hasNoMore, isRefreshing, scrollTop) comes from this one read.
    val state = viewModel.getStories().collectAsState().value
    // broadcasterList is a SnapshotStateList, so adding or removing cards recomposes its readers,
    // such as the grid and the size key of the load-more effect.
    val anchorItems: SnapshotStateList<BroadcasterItem> = state.broadcasterList
    val isRefreshing = state.isRefreshing

    /**
     * 下拉刷新
     */
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { viewModel.refresh() },
    )

    // The same remembered grid state is shared by the grid, the near-bottom check and the
    // scroll-to-top effect.
    val lazyListState = rememberLazyStaggeredGridState()
    /**
     * 滑动到底部
     */
    val reachedBottom: State<Boolean> = remember {
        // derivedStateOf only reports a change when isNearBottomStaggered flips between true and
        // false, not on every scroll offset. The load-more effect therefore restarts only on those
        // flips or when the card count changes.
        derivedStateOf {
            lazyListState.isNearBottomStaggered()
        }
    }

    // This effect is keyed on reachedBottom and the card count, so a bottom reached while a page
    // is loading triggers the next load once that page lands.
    LaunchedEffect(reachedBottom.value, anchorItems.size) {
        AppLogger.info("reachedBottom:${reachedBottom.value}")
        // loadMore is skipped while a load is running or once hasNoMore is set. This prevents a
        // second request when both effect keys change while the bottom is still in view.
        if (reachedBottom.value
            && !state.isLoading && !state.hasNoMore
        ) {
            AppLogger.info("loadMore")
            viewModel.loadMore()
        }
    }

    // 当 scrollTop 变化为 true 时，平滑滚动到第一个 item
    LaunchedEffect(state.scrollTop) {
        AppLogger.info("state.scrollTop:${state.scrollTop}")
        // The effect restarts only when scrollTop changes value. If the flag stays true, no
        // further scroll happens until it goes back to false and then to true again.
        if (state.scrollTop) {
            // 平滑滚动到第一个 item
            lazyListState.animateScrollToItem(0)
        }
    }

    // 当前点击的主播
    var selectedBroadcaster: BroadcasterItem? = null

    // 对选中的主播发起私密通话
    val onItemSelected: () -> Unit = checkAgroPermission { _: Boolean ->
        if (selectedBroadcaster == null) {
            // Returning early means the permission callback does nothing unless an item has been
            // stored in selectedBroadcaster first. The Boolean passed to the callback is ignored.
            return@checkAgroPermission
        }
        AppLogger.info("broadcaster url:" + selectedBroadcaster?.avatar)
        // The call is started as a private call with callSource 4, built from the stored item
        // through ChannelBroadcaster.fromBroadcasterItem. The !! relies on the null check above.
        CallStateHolder.startCall2(
            CallArguments(
                channelBroadcaster = ChannelBroadcaster.fromBroadcasterItem(selectedBroadcaster!!),
                callType = CallTypeEnum.private_,
                callSource = 4
            )
        )
    }

    // pullRefresh sits on the outer Box, so the pull gesture is picked up over the grid, the empty
    // view or blank space. The content's zIndex(-1f) and the indicator's zIndex(1f) keep the
    // indicator above everything else.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(-1f)
            .pullRefresh(pullRefreshState)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // Empty is shown only once loading has finished with no cards. During the first load,
        // neither the empty view nor the grid is shown.
        if (!state.isLoading && anchorItems.isEmpty()) {
            Empty()
        }

        if (anchorItems.isNotEmpty()) {
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.FixedSize(167.dp),
                modifier = Modifier
                    .fillMaxWidth(),
                state = lazyListState,
                contentPadding = PaddingValues(bottom = 10.dp),
                verticalItemSpacing = 10.dp,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Keys are list positions, so a card keeps its key only while items are appended
                // at the end. The same index is what AnchorItem sends to the player route.
                items(anchorItems.size, key = { it }) { index ->
                    val item = anchorItems[index]
                    AnchorItem(index, item) {
                        // The item is stored before onItemSelected runs, because that callback
                        // reads selectedBroadcaster instead of taking the item as a parameter.
                        selectedBroadcaster = item
                        onItemSelected()
                    }
                }

                // 加载更多指示器
                if (state.isLoading && !state.isRefreshing) {
                    // The footer spinner is hidden during a pull refresh, when
                    // PullRefreshIndicator already shows progress. FullLine makes the spinner span
                    // every column.
                    item("loadMore", span = StaggeredGridItemSpan.FullLine) {
                        Loading()
                    }
                }

                // 加载完成提示
                if (state.hasNoMore) {
                    // Both footers appear together if isLoading and hasNoMore are true at the same
                    // time. Each footer has a fixed string key, which cannot clash with the
                    // integer card keys.
                    item("noMoreData", span = StaggeredGridItemSpan.FullLine) {
                        NoDataWidget()
                    }
                }
            }
        }

        // 下拉刷新指示器
        PullRefreshIndicator(
            state.isRefreshing,
            pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter).zIndex(1f)
        )

    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoriesTabPage() {
    // With one entry, the pager has exactly one page, and that page is StoriesPage.
    val tabs = listOf("Stories")
    Box(
        modifier = Modifier.statusBarsPadding()
    ) {
        Column {

            // selectedTabIndex is kept apart from pagerState and synced both ways. A click sets it
            // and then scrolls the pager, and the effect at the bottom copies the pager's current
            // page back into it.
            var selectedTabIndex by remember { mutableIntStateOf(0) }
            val pagerState = rememberPagerState(
                pageCount = { tabs.size },
            )
            val coroutineScope = rememberCoroutineScope()

            ScrollableTabRow(
                selectedTabIndex = selectedTabIndex,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .zIndex(2f),
                containerColor = Color.Transparent,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    if (selectedTabIndex < tabPositions.size) {
                        // The bounds check skips drawing the indicator when the index is outside
                        // the measured tabs. The indicator is a 30 by 4 dp gradient pill, moved
                        // 13dp into the selected tab's slot by tabIndicatorOffset before
                        // requiredSize fixes its size.
                        Spacer(
                            with(TabRowDefaults) {
                                Modifier
                                    .padding(start = 13.dp)
                                    .tabIndicatorOffset(tabPositions[selectedTabIndex])
                            }
                                .requiredSize(30.dp, 4.dp)
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            ThemeColors.primaryColor, ThemeColors.highlight
                                        )
                                    ), RoundedCornerShape(50)
                                )
                        )
                    }
                },
                divider = {}
            ) {
                tabs.forEachIndexed { index, title ->
                    val isSelected = index == selectedTabIndex

                    Box(
                        modifier = Modifier
                            .height(30.dp)
                            .zIndex(2f)
                            .wrapContentWidth()
                            .padding(start = 25.dp)
                            .clickableNoRipple {
                                // The index is set before the scroll is launched, so the tab
                                // styling updates at once instead of after the animation ends.
                                selectedTabIndex = index
                                coroutineScope.launch { pagerState.animateScrollToPage(selectedTabIndex) }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = title,
                            style = TextStyle(
                                color = ThemeColors.onlineColor,
                                fontSize = 16.sp,
                                fontWeight = if (isSelected) FontWeight.W600 else FontWeight.W400
                            )
                        )
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            HorizontalPager(
                state = pagerState, modifier = Modifier.fillMaxWidth()
            ) {
                // StoriesPage is called with no argument, so it gets its view model from the
                // default hiltViewModel().
                StoriesPage()
            }

            // This effect is keyed on currentPage, so it runs after every page change, including
            // swipes, and the tab highlight follows the pager.
            LaunchedEffect(pagerState.currentPage) {
                selectedTabIndex = pagerState.currentPage
            }
        }
    }
}
