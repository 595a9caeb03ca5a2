/*
 * Renders the block-list screen and its rows. The screen collects BlackViewModel's state and shows
 * a loading view, an empty view or a one-column list of users, and pull-to-refresh calls
 * model.refresh(). Each row shows an avatar, a nickname, an age-and-country line and a
 * Block/Unblock button. Tapping the button calls setBlockStatus with the flipped flag. Tapping the
 * row opens chat, and tapping the avatar opens the user detail page.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package app.black

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState

import ui.theme.ImageComponents

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanrezo.ui.pages.black.BlackViewModel
import com.lanrezo.ui.pages.home.index.gridScrollEffect
import app.route.Navigator
import app.route.Route
import app.support.TextEllipsis
import app.support.clickableNoRipple
import app.user.UserStateManager
import ui.theme.AppTextButton
import ui.theme.ButtonStyle
import ui.theme.ThemeColors
import ui.theme.Empty
import ui.theme.Loading

// ==================== 页面级组件 ====================

/**
 * 黑名单页面组件 - 页面入口
 */
@Composable
fun BackPage(
    model: BlackViewModel = hiltViewModel(),
) {
    // Only the scaffold's top and bottom inner padding are applied to the content box below;
    // horizontal insets are ignored.
    Scaffold(
        topBar = BlackPageSingletons.lambda1,
    ) { innerPadding ->
        // 收集状态
        val state = model.state.collectAsState().value
        // 刷新动画（下拉刷新指示器）
        val animState = rememberPullRefreshState(
            refreshing = state.isRefreshing,
            onRefresh = { model.refresh() }
        )

        // 列表状态
        val listState = rememberLazyStaggeredGridState()

        // 组装修饰符：下拉刷新 + 列表滚动效果 + 内边距
        val boxModifier = Modifier.fillMaxSize()
            .pullRefresh(animState)
            .gridScrollEffect(listState)
            .padding(top = innerPadding.calculateTopPadding(), bottom = innerPadding.calculateBottomPadding())

        // The box stacks the content and the refresh indicator, and the indicator's zIndex of 1
        // keeps it drawn above the list.
        Box(modifier = boxModifier) {
            when {
                // 1. 列表为空：区分初始加载 / 真正空数据
                state.blackList.isEmpty() -> {
                    // An empty list while refreshing matches neither branch, so only the
                    // pull-refresh indicator is visible.
                    when {
                        // The loading view appears only on a first load, when isLoading is true
                        // and no pull-refresh is running.
                        state.isLoading && !state.isRefreshing -> Loading()
                        // Reached only when isLoading is false, so Empty shows for a finished load
                        // that returned no rows.
                        !state.isRefreshing -> Empty()
                    }
                }
                // 2. 正常渲染列表
                else -> {
                    // A single fixed column makes the staggered grid act as a plain vertical list.
                    // The same listState also drives gridScrollEffect on the box modifier.
                    LazyVerticalStaggeredGrid(columns = StaggeredGridCells.Fixed(1), state = listState, modifier = Modifier.fillMaxSize()) {
                        // Keys put the index before the broadcaster id, so index 3 gives "3-<id>".
                        // The keys stay distinct even if one broadcasterId appears twice in the
                        // list.
                        items(
                            count    = state.blackList.size,
                            key      = { idx -> "$idx-${state.blackList[idx].broadcasterId}" }
                        ) { idx ->
                            val item = state.blackList[idx]
                            // A null avatar becomes "", a null age becomes 0 and a null country
                            // becomes "". The toggle sends 0 when isBlock is 1 and sends 1 for any
                            // other value, and it uses item.broadcasterId rather than the id
                            // passed to onToggle.
                            BlackItem(
                                avatar = item.avatar ?: "",
                                nickName =
                                    TextEllipsis.truncate(
                                            text      = item.nickName,
                                        ),
                                broadcasterId = item.broadcasterId,
                                age = item.age ?: 0,
                                country =
                                    TextEllipsis.truncateShort(item.registerCountry ?: ""),
                                isBlock = item.isBlock,
                            ) { model.setBlockStatus(item.broadcasterId, if (item.isBlock==1) 0 else 1) }
                        }
                    }
                }
            }
            // 刷新动画层（顶部居中）
            PullRefreshIndicator(
                refreshing = state.isRefreshing,
                state = animState,
                modifier = Modifier.align(Alignment.TopCenter).zIndex(1f)
            )
        }
    }
}

// ==================== 业务组件 ====================

@Composable
private fun BlackItem(
    avatar: String,
    nickName: String,
    broadcasterId: String,
    age: Int,
    country: String,
    isBlock: Int = 1,
    onToggle: (broadcasterId: String) -> Unit
) {
    // Each row is 70dp high with 16dp side padding, and a tap anywhere on it triggers the chat
    // navigation below.
    ConstraintLayout(
        modifier = Modifier
            .height(70.dp)
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickableNoRipple {
                Navigator.navigateTo(Route.Chat.buildRoute(broadcasterId))
            },
    ) {
        // 第五个引用未使用
        val (avatarRef, nameRef, detailRef, blockRef, extraRef) = createRefs()

        // The avatar is clipped to a circle at 50dp. Linking both its top and bottom to the parent
        // centers it vertically at the start edge.
        ImageComponents.OkImage(
            data = avatar,
            modifier = Modifier
                .clip(CircleShape)
                .size(50.dp)
                .constrainAs(avatarRef) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                }.clickableNoRipple {
                    // For an official user the avatar's handler performs no navigation.
                    if (!UserStateManager.isOfficialUser(broadcasterId)){
                        Navigator.navigateTo(Route.UserDetail.routeForUser(broadcasterId))
                    }
                },
            contentDescription = "avatar",
        )

        // The name and detail texts link to each other's edges, which makes them a vertical pair
        // centered in the 70dp row.
        Text(
            text = nickName,
            modifier = Modifier
                .constrainAs(nameRef) {
                    top.linkTo(parent.top)
                    start.linkTo(avatarRef.end, margin = 10.dp)
                    bottom.linkTo(detailRef.top)
                    // With fillToConstraints, the width is the gap from 10dp past the avatar to
                    // 10dp before the button, and a long name is cut with an ellipsis on one line.
                    end.linkTo(blockRef.start, margin = 10.dp)
                    width = Dimension.fillToConstraints
                },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ThemeColors.subtitleStyle,
        )

        // With age 0 and an empty country, this text renders as "0 " rather than disappearing.
        Text(
            text = "$age $country",
            modifier = Modifier
                .constrainAs(detailRef) {
                    top.linkTo(nameRef.bottom)
                    start.linkTo(avatarRef.end, margin = 10.dp)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(blockRef.start, margin = 10.dp)
                    width = Dimension.fillToConstraints
                },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ThemeColors.labelStyle,
        )

        // isBlock == 1 shows "Unblock" in the third style, and any other value shows "Block" in
        // the primary style, at a fixed 70 by 30 size.
        AppTextButton(
            text = if (isBlock == 1) "Unblock" else "Block",
            modifier = Modifier
                .constrainAs(blockRef) {
                    // Linking the top and bottom to the parent centers the button vertically
                    // against the row's end edge.
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                },
            height = 30,
            width = 70,
            textStyle = TextStyle(color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.W600),
            buttonStyle = if (isBlock == 1) ButtonStyle.third else ButtonStyle.primary,
            onClick = {
                onToggle(broadcasterId)
            },
        )
    }
}
