@file:OptIn(ExperimentalMaterialApi::class)

package com.lanrezo.ui.pages.home.index

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.route.Navigator
import app.route.Route
import app.support.TextEllipsis
import app.support.clickableNoRipple
import app.user.CallStateHolder
import com.lanrezo.R
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import com.lanrezo.data.models.BroadcasterItem
import com.lanrezo.data.models.BroadcasterWallTag
import ui.theme.Empty
import ui.theme.ImageComponents
import ui.theme.Loading
import ui.theme.NoDataWidget
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission

/** One wall of the index tab: the broadcasters of a tag (its first sub-tag), two a row, paged by 20. */
@Composable
fun HomeIndexContent(item: BroadcasterWallTag, tabIndex: Int) {
    val tag = item.subTagList.firstOrNull() ?: ""
    val model = hiltViewModel<BroadcasterWallViewModel, BroadcasterWallViewModel.AssistedFactory>(key = "${item.tagName}-$tag") {
        it.create(tag, item.tagName, cache = tabIndex == 0)
    }
    val state by model.uiState.collectAsState()
    val gridState = rememberLazyGridState()
    val refreshState = rememberPullRefreshState(state.isRefreshing, { model.reload(true) })
    var selected: BroadcasterItem? = null
    val call = checkAgroPermission { _ ->
        selected?.let { CallStateHolder.startCall2(CallArguments(ChannelBroadcaster.fromBroadcasterItem(it), CallTypeEnum.private_, 4)) }
    }
    LaunchedEffect(state.scrollTop) { if (state.scrollTop) gridState.animateScrollToItem(0) }
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.layoutInfo.visibleItemsInfo.let { (it.firstOrNull()?.index ?: 0) to (it.lastOrNull()?.index ?: 0) } }
            .collect { (first, last) ->
                model.reportVisibleUsers(first, last)
                if (last >= state.broadcasterList.size - 2 && !state.isLoading && !state.hasNoMore && state.broadcasterList.isNotEmpty()) model.refresh()
            }
    }
    Box(Modifier.fillMaxSize().pullRefresh(refreshState).padding(horizontal = 16.dp)) {
        if (!state.isLoading && state.broadcasterList.isEmpty()) Empty()
        LazyVerticalGrid(
            GridCells.Fixed(2), Modifier.fillMaxSize(), gridState, PaddingValues(bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(state.broadcasterList.size, key = { state.broadcasterList[it].userId }) { index ->
                val b = state.broadcasterList[index]
                BroadcasterCard(b) { selected = b; call() }
            }
            if (state.isLoading && !state.isRefreshing) item("loadMore", span = { GridItemSpan(2) }) { Loading() }
            if (state.hasNoMore && state.broadcasterList.isNotEmpty()) item("noMoreData", span = { GridItemSpan(2) }) { NoDataWidget() }
        }
        PullRefreshIndicator(state.isRefreshing, refreshState, Modifier.align(Alignment.TopCenter))
    }
}

@Composable
private fun BroadcasterCard(item: BroadcasterItem, onCall: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(16.dp))
            .clickableNoRipple { Navigator.navigateTo(Route.UserDetail.routeForUser(item.userId)) }
    ) {
        ImageComponents.OkImage(item.avatar, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, contentDescription = "avatar")
        Row(Modifier.padding(8.dp).align(Alignment.TopStart), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).background(ThemeColors.statusColor(item.status), CircleShape))
            Spacer(Modifier.width(4.dp))
            Text(item.status, style = ThemeColors.blackColor)
        }
        Row(Modifier.fillMaxWidth().padding(8.dp).align(Alignment.BottomCenter), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(TextEllipsis.truncateShort(item.nickname), style = ThemeColors.labelStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(item.country, style = ThemeColors.blackColor, maxLines = 1)
            }
            Image(painterResource(R.drawable.ic_video_call), "call", Modifier.size(35.dp).clickableNoRipple(onCall))
        }
    }
}
