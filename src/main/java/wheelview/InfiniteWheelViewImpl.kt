package wheelview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.DpSize
import app.datepicker.SelectorView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

@Composable
fun InfiniteWheelViewImpl(
    modifier: Modifier,
    size: DpSize,
    initialIndex: Int,
    itemCount: Int,
    visibleCount: Int,
    infinite: Boolean,
    onFocusItem: (Int) -> Unit,
    selectorOption: SelectorOptions,
    userScrollEnabled: Boolean = true,
    state: LazyListState? = null,
    content: @Composable LazyItemScope.(Int) -> Unit,
) {
    // Scope used to start scrolls from inside the effects below.
    val coroutineScope = rememberCoroutineScope()
    val hapticFeedback = LocalHapticFeedback.current
    // Outside infinite mode the list gets visibleCount extra rows before and after the real items,
    // so the first and last items can reach the centre row.
    val realItemCount = if (infinite) itemCount else itemCount + visibleCount * 2
    // Rows shown above and below the centre row, clamped to 1..4; for visibleCount 2 that gives 2,
    // and 5 rows in total.
    val visibleExtraItem = max(1, min(visibleCount, 4))
    val totalVisibleItem = visibleExtraItem * 2 + 1
    // In infinite mode the list starts far from row 0 so it can scroll up, and the centre row
    // lands on initialIndex: itemCount 12, initialIndex 3 and 2 extra rows give 12001, whose
    // centre row 12003 is 3 modulo 12.
    val offset = if (infinite) 1000 * itemCount + initialIndex - visibleExtraItem else initialIndex
    val lazyListState = state ?: rememberLazyListState(offset)
    val wheelViewSize = DpSize(size.width, size.height * totalVisibleItem)
    val isScrolling = lazyListState.isScrollInProgress
    // List index of the centre row, used as the focus point for each row's tilt.
    val realFirstVisibleItemIndex by remember {
        derivedStateOf {
            lazyListState.firstVisibleItemIndex + visibleExtraItem
        }
    }

    // Runs on first composition and again whenever itemCount changes, moving the list back to the
    // computed start row.
    LaunchedEffect(itemCount) {
        coroutineScope.launch {
            lazyListState.scrollToItem(offset)
        }
    }

    // Restarts each time scrolling starts or stops, and does its work only once the list is at
    // rest.
    LaunchedEffect(isScrolling) {
        if (!isScrolling) {
            // The first run comes before the first layout: the focus is read once rows are laid out.
            snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo.isNotEmpty() }.first { it }
            val snapIndex = lazyListState.snapIndex((lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0).toFloat())
            // Maps the centre row to a content index: with 2 extra rows and snapIndex 0, the
            // non-infinite case gives (0 + 2) % realItemCount - 2 = 0.
            val focusIndex = if (infinite) {
                (snapIndex + visibleExtraItem) % itemCount
            } else {
                (snapIndex + visibleExtraItem) % realItemCount - visibleExtraItem
            }
            onFocusItem(focusIndex)
            // Only animates when the list stopped between rows. The animation restarts this
            // effect, and on that pass the offset is 0, so no further scroll is launched.
            if (lazyListState.firstVisibleItemScrollOffset != 0) {
                coroutineScope.launch {
                    lazyListState.animateScrollToItem(snapIndex)
                }
            }
        }
    }

    LaunchedEffect(lazyListState) {
        // snapshotFlow also emits the starting index, so with the effect enabled one haptic pulse
        // fires when the effect starts.
        snapshotFlow { lazyListState.firstVisibleItemIndex }.collect {
            if (selectorOption.selectEffectEnabled) {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            }
        }
    }

    Box(
        modifier = modifier
            .height(wheelViewSize.height)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .height(wheelViewSize.height)
                .fillMaxWidth(),
            state = lazyListState,
            userScrollEnabled = userScrollEnabled,
        ) {
            // Int.MAX_VALUE rows make the infinite list practically endless in both directions
            // from the start offset.
            items(if (infinite) Int.MAX_VALUE else realItemCount) { pureIndex ->
                val index = pureIndex
                // Each row is tilted by its distance in rows from the centre row.
                val itemRotateX = indexRotation(realFirstVisibleItemIndex, index, visibleCount)
                Box(
                    modifier = Modifier
                        .height(wheelViewSize.height / totalVisibleItem)
                        .fillMaxWidth()
                        .graphicsLayer {
                            rotationX = itemRotateX
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    if (infinite) {
                        content(pureIndex % itemCount)
                    } else {
                        // Padding items before and after the real items stay empty
                        if (pureIndex >= visibleExtraItem && pureIndex < itemCount + visibleExtraItem)
                            content((pureIndex - visibleExtraItem) % itemCount)
                    }
                }
            }
        }
        if (selectorOption.enabled) {
            SelectorView(
                modifier = modifier
                    .height(wheelViewSize.height)
                    .fillMaxWidth(),
                selected = true,
                weight = visibleCount,
            )
        }
    }
}

@Composable
internal fun indexRotation(
    focusIndex: Int,
    index: Int,
    visibleItemCount: Int,
): Float {
    return calculateIndexRotation(
        focusIndex = focusIndex,
        index = index,
        visibleItemCount = visibleItemCount
    )
}

@Composable
private fun calculateIndexRotation(
    focusIndex: Int,
    index: Int,
    visibleItemCount: Int
): Float {
    // Degrees of tilt per row of distance: visibleItemCount 2 gives 13, so the row just above the
    // centre tilts +13 and the row just below tilts -13.
    val factor = visibleItemCount * 6 + 1
    return factor * (focusIndex - index).toFloat()
}

private fun LazyListState.snapIndex(itemViewHeight: Float): Int {
    val firstImg = layoutInfo.visibleItemsInfo.firstOrNull()
    val index = firstImg?.index ?: 0
    // The first visible row's offset turns negative as it scrolls off the top. A row pushed up by
    // less than 30% of its height is kept. With a height of 100, an offset of -20 keeps index,
    // while -40 moves on to index + 1.
    val offset = -(itemViewHeight * 3 / 10)
    return if (firstImg == null || firstImg.offset == 0 || firstImg.offset > offset) {
        index
    } else {
        index + 1
    }
}
