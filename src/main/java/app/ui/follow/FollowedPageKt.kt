/*
 * Shows a pull-to-refresh, paginated list of followed users, driven only by the state flow of
 * FollowViewModel. Each recomposition reads the state once, then chooses between an empty
 * placeholder and a LazyColumn ending in a spinner or end-of-list footer. Reaching the bottom
 * triggers loadMore, pulling down triggers refresh, and each row links to the user's detail route.
 * FollowItem lays out a single row with ConstraintLayout and sends its Like/Unlike button back to
 * the same view model.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package app.ui.follow

import ui.theme.ThemeColors

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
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
import com.lanrezo.data.models.Friend
import com.lanrezo.ui.pages.home.message.follow.FollowViewModel
import ui.theme.AppTextButton
import coil.compose.AsyncImage
import ui.theme.ButtonStyle
import ui.theme.BoxT
import ui.theme.EmptyOfHourglass
import app.route.Route
import app.route.Navigator
import app.support.TextEllipsis
import app.support.AppLogger
import app.support.clickableNoRipple
import app.support.isNearBottom

// ============================================================================
// 主页面
// ============================================================================

@Composable
fun FollowedPage(viewModel: FollowViewModel = hiltViewModel()){

    // Reading .value here means every new state emission recomposes the whole page from one
    // consistent snapshot of friends, isLoading, isRefreshing and isEnd.
    val uiState = viewModel.state.collectAsState().value

    // The indicator's spinning is driven by uiState.isRefreshing, not by the gesture, so it keeps
    // spinning until the view model clears that flag.
    val rfState = rememberPullRefreshState(uiState.isRefreshing, {
        viewModel.refresh()
    })

    // zIndex -1 here and 1 on PullRefreshIndicator keep the indicator drawn above the list rows.
    BoxT(
        modifier = Modifier.fillMaxSize().zIndex(-1f).pullRefresh(rfState)
    ) {

        // Both conditions are needed: during a first load isLoading is true with no rows, so
        // neither the placeholder nor the list is shown.
        if (uiState.isLoading.not()&& uiState.friends.isEmpty()){
            EmptyOfHourglass()
        }

        // listState is remembered inside this branch, so if a refresh empties the list the branch
        // leaves composition and the scroll position is lost.
        if (uiState.friends.isNotEmpty()) {

            val listState = rememberLazyListState()

            // derivedStateOf turns the per-frame scroll position into a value that changes only
            // when isNearBottom flips, so the effect below restarts rarely.
            val reachedBottom by remember {
                derivedStateOf {
                    listState.isNearBottom()
                }
            }

            // 滑到底部时加载更多
            LaunchedEffect(reachedBottom, uiState.friends.size, uiState.isEnd) {
                AppLogger.error("reachedBottom:$reachedBottom")
                // The effect is keyed on reachedBottom, the row count and isEnd, so the check reruns
                // when a page lands while the list stays at the bottom, but not after a failed load.
                if (reachedBottom && !uiState.isLoading && !uiState.isEnd) {
                    AppLogger.error("loadMore")
                    viewModel.loadMore()
                }
            }

            // 粉丝列表

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                userScrollEnabled = true
            ) {
                // Keys join index and userId, for example "3-42", so a userId repeated across
                // pages cannot produce a duplicate key.
                items(uiState.friends.size, key = { "$it-${uiState.friends[it].userId}" }) { index ->
                    FollowItem(uiState.friends[index], viewModel)
                }

                // The spinner checks only isEnd and isRefreshing, not isLoading, so it stays at
                // the bottom whenever more pages may exist, even between loads.
                if (!uiState.isEnd && !uiState.isRefreshing) {
                    item(key = "loadingMore") {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                        }
                    }
                }

                // isEnd and the spinner condition are exclusive apart from refreshing, so at most
                // one footer shows.
                if (uiState.isEnd) {
                    item(key = "noMoreData") {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = "No more data", color = Color.Gray, fontSize = 12.sp)
                        }
                    }
                }
            }
        }

        // Declared last in the Box and with the highest zIndex, so it overlays the list at the top
        // centre.
        PullRefreshIndicator(
            refreshing = uiState.isRefreshing,
            state = rfState,
            modifier = Modifier.align(Alignment.TopCenter).zIndex(1f)
        )

    }
}

// ============================================================================
// 关注列表项 - 核心组件
// ============================================================================

/**
 * 关注列表项
 */
@Composable
private fun FollowItem(
    friend: Friend,
    viewModel: FollowViewModel
) {

    // clickableNoRipple comes before padding, so the tap area covers the full 66dp row including
    // the 16dp side padding.
    val constraintModifier = Modifier.height(66.dp).fillMaxWidth().clickableNoRipple {
        Navigator.navigateTo(
            Route.UserDetail.routeForUser(friend.userId)
        )
    }.padding(horizontal = 16.dp)

    // 使用 ConstraintLayout 确保约束正确生效
    ConstraintLayout (constraintModifier) {
        // 创建引用（第五个引用未使用）
        val (avatarRef,  nicknameRef,  ageCountryRef, buttonRef, spareRef) = createRefs()

        // 头像
        AsyncImage(
            model = friend.avatarUrl ?: friend.avatar ?: "",
            contentDescription = "avatar",
            modifier = Modifier
                .clip(CircleShape)  // clip: 圆形裁剪
                .size(50.dp)  // size: 设置尺寸
                .constrainAs(avatarRef) {
                    // Linking both top and bottom to the parent centres the 50dp avatar vertically
                    // in the 66dp row.
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    bottom.linkTo(parent.bottom)
                }
        )


        // 昵称
        Text(
            text = TextEllipsis.truncateShort(friend.nickname),
            style = TextStyle(
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.W600
            ),
            modifier = Modifier.constrainAs(nicknameRef) {
                // The nickname and the age/country line link to each other's edges, forming a
                // vertical chain that centres the two lines as a block. fillToConstraints
                // stretches them from 10dp after the avatar to 10dp before the button, so long
                // text ellipsizes instead of running under the button.
                top.linkTo(parent.top)
                start.linkTo(avatarRef.end, 10.dp)
                bottom.linkTo(ageCountryRef.top)
                end.linkTo(buttonRef.start, 10.dp)
                width = Dimension.fillToConstraints
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // 年龄 + 国家
        Text(
            text = "${friend.age} ${TextEllipsis.truncateShort(friend.country ?: "")}",
            modifier = Modifier.constrainAs(ageCountryRef) {
                // This uses the same horizontal bounds as the nickname, so both lines end at the
                // same x.
                top.linkTo(nicknameRef.bottom)
                start.linkTo(avatarRef.end, 10.dp)
                bottom.linkTo(parent.bottom)
                end.linkTo(buttonRef.start, 10.dp)
                width = Dimension.fillToConstraints
            },
            style = ThemeColors.labelStyle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // 操作按钮
        val buttonLabel = if (friend.isFollow) "Unlike" else "Like"

        // For a followed user the style and brush are swapped compared with a not-yet-followed
        // one: ButtonStyle.third with the primary gradient, versus ButtonStyle.primary with a
        // danger fill.
        val buttonStyle = if (friend.isFollow) ButtonStyle.third else ButtonStyle.primary

        val brush = if (friend.isFollow) {
            ThemeColors.typeGradient(ButtonStyle.primary)
        } else {
            // Two identical colour stops make the vertical gradient a flat fill of the danger
            // colour at 62% alpha.
            Brush.verticalGradient(ThemeColors.dangerColor.copy(alpha = 0.62f).let { listOf(it,it) })
        }


        // The label and colours follow friend.isFollow, so they change only after the view model
        // emits an updated Friend.
        AppTextButton(
            text = buttonLabel,
            modifier = Modifier.constrainAs(buttonRef) {
                // Top and bottom links centre the fixed 70x30 button vertically, and the end link
                // pins it to the row's trailing edge inside the padding.
                top.linkTo(parent.top)
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
            },
            onClick = { viewModel.followUser(friend) },
            width = 70,
            height = 30,
            buttonStyle = buttonStyle,
            textStyle = TextStyle(
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                lineHeight = 20.sp
            ),
            brush= brush
        )
    }
}
