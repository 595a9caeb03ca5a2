/*
 * Builds one home-wall tab: a sub-tag row, an optional region row, and a pull-to-refresh
 * two-column grid of broadcaster cards with banners placed between them. Each tagName and sub-tag
 * pair gets its own BroadcasterWallViewModel keyed by that pair, so switching sub-tags swaps both
 * the view model and the list. A snapshotFlow over the grid layout reports the visible card range
 * and asks for the next page near the end. Tapping a card opens the profile; tapping its call icon
 * runs the permission check before the call starts.
 */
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.data.HomeTabStore
import app.route.Navigator
import app.support.EventDispatcher
import app.support.NamedValue.Companion.withValue
import app.user.GuideNavigator
import app.user.UserStateManager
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
import ui.theme.NoMoreData
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission

/**
 * One tag of the index tab: its sub-tags to choose (when it has more than one), the region filter on
 * the default wall (the first tag's first sub-tag), and the wall of the chosen sub-tag, two cards a
 * row, paged by 20, with the start-up banners at their bannerPosition.
 */
@Composable
fun HomeIndexContent(item: BroadcasterWallTag, tabIndex: Int) {
    // Saveable, so the chosen sub-tag survives recreation. A tag with no sub-tags falls back to
    // "".
    var tag by rememberSaveable { mutableStateOf(item.subTagList.firstOrNull() ?: "") }
    // The shown wall's "tag-subTag" pair is what the wall's presence updates are matched against
    val shown = HomeTabStore.selectedTab.intValue == tabIndex
    // Reruns when the tab's visibility or sub-tag changes. Only the shown tab writes to Navigator,
    // so tabs composed off screen never overwrite it.
    LaunchedEffect(shown, tag) { if (shown) { Navigator.wallCategory = item.tagName; Navigator.wallTag = tag } }
    // The key separates view models per pair; for example, tagName "A" with sub-tag "B" gives key
    // "A-B". Only the first tab's walls use the cache.
    val model = hiltViewModel<BroadcasterWallViewModel, BroadcasterWallViewModel.AssistedFactory>(key = "${item.tagName}-$tag") {
        it.create(tag, item.tagName, cache = tabIndex == 0)
    }
    val state by model.uiState.collectAsState()
    val banners = GuideNavigator.readonlyBannerState.value.banners
    val context = LocalContext.current
    val gridState = rememberLazyGridState()
    // Pulling calls reload(true); the indicator follows state.isRefreshing.
    val refreshState = rememberPullRefreshState(state.isRefreshing, { model.reload(true) })
    // Set by a card's call tap just before call() runs, so the permission callback starts the call
    // with that card.
    var selected: BroadcasterItem? = null
    // Runs its block only after the permission check; the chosen card is converted to a
    // ChannelBroadcaster for CallArguments.
    val call = checkAgroPermission { _ ->
        selected?.let { CallStateHolder.startCall2(CallArguments(ChannelBroadcaster.fromBroadcasterItem(it), CallTypeEnum.private_, 4)) }
    }
    // A scrollTop flag from the view model animates the grid back to its first item.
    LaunchedEffect(state.scrollTop) { if (state.scrollTop) gridState.animateScrollToItem(0) }
    // Keyed on model, so a sub-tag switch restarts the collection against the new view model.
    LaunchedEffect(gridState, model) {
        // The flow emits only when the visible keys, last index or total count change, not on
        // every frame.
        snapshotFlow { gridState.layoutInfo.let { info -> Triple(info.visibleItemsInfo.map { it.key }, info.visibleItemsInfo.lastOrNull()?.index ?: 0, info.totalItemsCount) } }
            .collect { (keys, last, total) ->
                // Visible cards by their place in the list (banners and footers are skipped)
                val shownCards = keys.map { k -> state.broadcasterList.indexOfFirst { it.userId == k } }.filter { it >= 0 }
                // With no card visible, the range reported is 0..0.
                model.reportVisibleUsers(shownCards.minOrNull() ?: 0, shownCards.maxOrNull() ?: 0)
                // Prefetches near the end: with 40 items in total, a last visible index of 38
                // triggers, because 38 >= 40 - 2. The guards skip the load while a load is
                // running, after the end is reached, or while the list is still empty.
                if (last >= total - 2 && !state.isLoading && !state.hasNoMore && state.broadcasterList.isNotEmpty()) model.loadNextPage()
            }
    }
    Column(Modifier.fillMaxSize()) {
        // A single sub-tag needs no chooser.
        if (item.subTagList.size > 1) Choices(item.subTagList, tag) { tag = it }
        val regions = UserStateManager.getState.strategyData?.broadcasterWallRegions.orEmpty()
        // The region row appears only on the first tab's default sub-tag, and only when the
        // strategy lists regions. A choice is posted as an event, and the highlight follows
        // state.indexCountrySelect.
        if (tabIndex == 0 && tag == item.subTagList.firstOrNull() && regions.isNotEmpty()) {
            Choices(regions, state.indexCountrySelect) { EventDispatcher.post("EVENT_UPDATE_INDEX_SELECT_COUNTRY".withValue(it)) }
        }
        Box(Modifier.fillMaxSize().pullRefresh(refreshState).padding(horizontal = 16.dp)) {
            // Drawn behind the grid, and only once loading has finished with no cards.
            if (!state.isLoading && state.broadcasterList.isEmpty()) Empty()
            LazyVerticalGrid(
                GridCells.Fixed(2), Modifier.fillMaxSize(), gridState, PaddingValues(bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                val list = state.broadcasterList
                // The range runs up to list.size inclusive so banners positioned at or past the
                // end still get a slot. For example, with 3 cards, bannerPosition 10 is coerced to
                // 3 and lands after the last card.
                for (index in 0..list.size) {
                    banners.forEachIndexed { b, banner ->
                        if (list.isNotEmpty() && banner.bannerPosition.coerceIn(0, list.size) == index) item("banner$b", span = { GridItemSpan(2) }) {
                            ImageComponents.OkImage(
                                banner.pic, Modifier.fillMaxWidth().height(90.dp).clip(RoundedCornerShape(16.dp))
                                    .clickableNoRipple { GuideNavigator.onBannerClick(context, banner) },
                                contentScale = ContentScale.Crop, contentDescription = "banner"
                            )
                        }
                    }
                    // Lazy grid keys must be unique, so each userId may appear only once in the
                    // list.
                    if (index < list.size) item(list[index].userId) { BroadcasterCard(list[index]) { selected = list[index]; call() } }
                }
                // The paging spinner is hidden during a pull refresh, which has its own indicator.
                if (state.isLoading && !state.isRefreshing) item("loadMore", span = { GridItemSpan(2) }) { Loading() }
                if (state.hasNoMore && list.isNotEmpty()) item("noMoreData", span = { GridItemSpan(2) }) { NoMoreData() }
            }
            // Placed after the grid in the Box so it draws on top.
            PullRefreshIndicator(state.isRefreshing, refreshState, Modifier.align(Alignment.TopCenter))
        }
    }
}

/** A row of plain choices (sub-tags, regions); the chosen one is bold. */
@Composable
private fun Choices(names: List<String>, chosen: String, onChoose: (String) -> Unit) {
    // All choices sit in one row, 16dp apart.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        names.forEach { name ->
            Text(
                name, Modifier.clickableNoRipple { onChoose(name) },
                style = ThemeColors.labelStyle.copy(fontWeight = if (name == chosen) FontWeight.W600 else FontWeight.W400, color = if (name == chosen) Color.White else Color.Gray)
            )
        }
    }
}

/**
 * Shows one broadcaster: the avatar fills the card, the status sits top left, and the name,
 * country and call button run along the bottom.
 */
@Composable
private fun BroadcasterCard(item: BroadcasterItem, onCall: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(16.dp))
            .clickableNoRipple { Navigator.navigateTo(Route.UserDetail.routeForUser(item.userId)) }
    ) {
        ImageComponents.OkImage(item.avatar, Modifier.fillMaxSize(), contentScale = ContentScale.Crop, contentDescription = "avatar")
        Row(Modifier.padding(8.dp).align(Alignment.TopStart), verticalAlignment = Alignment.CenterVertically) {
            // The dot colour comes from the status string, which is also shown as text beside it.
            Box(Modifier.size(8.dp).background(ThemeColors.statusColor(item.status), CircleShape))
            Spacer(Modifier.width(4.dp))
            Text(item.status, style = ThemeColors.captionStyle)
        }
        Row(Modifier.fillMaxWidth().padding(8.dp).align(Alignment.BottomCenter), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The nickname is shortened by TextEllipsis first, then cut to one line with an
                // ellipsis if it is still too wide.
                Text(TextEllipsis.truncateShort(item.nickname), style = ThemeColors.labelStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(item.country, style = ThemeColors.captionStyle, maxLines = 1)
            }
            // This icon has its own click handler, so a tap on it starts onCall instead of opening
            // the profile.
            Image(painterResource(R.drawable.ic_video_call), "call", Modifier.size(35.dp).clickableNoRipple(onCall))
        }
    }
}
