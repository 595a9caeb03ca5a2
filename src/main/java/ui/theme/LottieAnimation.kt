/*
 * Builds theme-level Compose pieces: an endlessly swipeable pager with a dot indicator and timed
 * auto-advance, a rounded avatar image, and players for Lottie and SVGA assets.
 * LoopHorizontalPager maps a large virtual page range onto real item indices with floorMod. It
 * draws CommonIndicator from the virtual current page and hands its state to AutoPager, which
 * advances that state on a timer. CommonIndicator and LoopHorizontalPager both assume the virtual
 * start page 50000, so the two values must change together.
 */
package ui.theme

import android.view.ViewGroup
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.support.AppLogger
import com.airbnb.lottie.RenderMode
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.delay

@Composable
fun AutoPager(
    pagerState: PagerState,
    intervalMillis: Long = 5000,  // 自动滚动间隔，默认5秒，传0不滚动
    loopOffset: Int = 50000,  // 偏移量，用于循环
    pageCount: Int
                   ) {
    // The check reads the pager state's own page count, which for LoopHorizontalPager is the
    // virtual 100000 rather than the real item count.
    if (pagerState.pageCount > 1 && intervalMillis > 0) {
        val isUserDragging by pagerState.interactionSource.collectIsDraggedAsState()
        // While a drag is in progress the effect leaves composition and its loop is cancelled.
        // When the drag ends it starts again, so the next advance comes a full interval after
        // release.
        if (!isUserDragging) {
            LaunchedEffect(Unit) {
                repeat(Int.MAX_VALUE) {
                    delay(intervalMillis)
                    // 计算下一个索引并确保在有效范围内
                    val nextPage = (pagerState.currentPage + 1).floorMod(pagerState.pageCount)
                    // 滚动到下一个页面
                    pagerState.animateScrollToPage(nextPage)
                }
            }
        }
    }
}

@Composable
fun CircleAvatarOfTheme(
    avatarUrl: String,
    modifier: Modifier = Modifier,
    size: Dp = 64.dp,
    borderWidth: Dp = 2.dp
                ) {
    // The corner radius is half the size minus the border. With the defaults of 64dp and 2dp, that
    // gives a 30dp radius on a 62dp square image.
    val shape = RoundedCornerShape(size / 2 - borderWidth)
    Box(
        modifier = Modifier
            .clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        // The caller's modifier goes on the image, not on the outer Box, so caller sizing and
        // placement apply to the image itself.
        ImageComponents.OkImage(
            avatarUrl,
            modifier
                .width((size - borderWidth))
                .height((size - borderWidth))
                .wrapContentHeight()
                .clip(shape),
            contentScale = ContentScale.Crop,
            contentDescription = "avatar_url",
        )
    }
}

@Composable
private fun CommonIndicator(
    currentPage: Int,
    count: Int,
    modifier: Modifier = Modifier
                           ) {
    Row(
        modifier = modifier
            .wrapContentSize()
            .padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        repeat(count) { index ->
            val color = if ((currentPage - 50000).floorMod(count) == index) Color.White else Color.LightGray
            Box(
                modifier = Modifier
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(color)
                    .size(6.dp),
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LoopHorizontalPager(
    pageCount: Int,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    pageSpacing: Dp = 0.dp,
    autoScrollIntervalMillis: Long = 5_000L,
    indicator: @Composable BoxScope.(currentPage: Int) -> Unit = { CommonIndicator(it, pageCount, modifier = Modifier.align(Alignment.BottomCenter)) },
    content: PagerItemContent  // 传入 pageIndex
                       ) {
    val loopOffset = 50000
    // With 100000 virtual pages and a start at the midpoint, the user can make about 50000 swipes
    // in either direction before reaching an end.
    val totalPages = 100000
    val state = rememberPagerState(
        initialPage = loopOffset,
        pageCount = { totalPages },
                                  )

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
                                              ) {

        // Keys are virtual indices, so pages showing the same real item still get distinct keys.
        // Content receives the real index: pageIndex 49999 with pageCount 3 gives -1 floorMod 3 =
        // 2, the last item. A pageCount of 0 passes the shifted index through unwrapped.
        HorizontalPager(
            state = state,
            modifier = modifier,
            contentPadding = contentPadding,
            pageSpacing = pageSpacing,
            key = { it },  // 给每个页面绑定 key
            pageContent = { pageIndex ->
                content(this, (pageIndex - loopOffset).floorMod(pageCount))  // 实际 page index
            },
                       )
        // 显示小点指示器
        if (pageCount > 1) {
            // The indicator receives the virtual current page and must remove the offset itself,
            // as CommonIndicator does.
            indicator(this, state.currentPage)
        }
        // 自动滑动逻辑
        AutoPager(state, autoScrollIntervalMillis, pageCount = pageCount)
    }
}

@Composable
fun LottieView(assetPath: String, modifier: Modifier = Modifier) {
    // The composition loads from the app's assets. Int.MAX_VALUE iterations keep it looping, and
    // progress is passed as a lambda so the player reads the state itself.
    val composition by rememberLottieComposition(LottieCompositionSpec.Asset(assetPath))
    val progress by animateLottieCompositionAsState(
        composition,
        iterations = Int.MAX_VALUE
                                                   )

    LottieAnimation(
        composition = composition,
        progress = { progress },
        modifier = modifier,
        contentScale = ContentScale.FillWidth,
        renderMode = RenderMode.HARDWARE,
                   )
}

@Composable
fun SvgaView(
    modifier: Modifier = Modifier,
    assetPath: String,
             onView: (SVGAImageView) -> Unit = {}
   ) {
    val context = LocalContext.current
    // This plain local is shared by the factory, update and the decode callback. The callback uses
    // null-safe calls, so it only draws once a view exists.
    var view: SVGAImageView? = null
    AndroidView(
        factory = {
            SVGAImageView(it).also { sf ->
                sf.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                                                        )
                sf.clearsAfterDetached = true
                sf.layoutParams
                view = sf
                // onView runs on creation and again on each update, so callers can receive the
                // same view more than once.
                onView(sf)
            }
        },
        modifier = modifier,
        update = {
            view = it
            onView(it)
        }
              )

    // Keyed on Unit, decoding starts once per entry into composition; a later change of assetPath
    // does not decode again.
    LaunchedEffect(Unit) {
        SVGAParser(context).decodeFromAssets(
            assetPath,
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = SVGADrawable(videoItem)
                    // The decoded animation is set and started on the view captured above.
                    view?.setImageDrawable(drawable)
                    view?.startAnimation()
                }

                override fun onError() {
                    // A failed decode is only logged with the asset path, and the view stays
                    // empty.
                    AppLogger.error("SVGAParser error:$assetPath")
                }
            },
                                            )
    }
}

// 向下取整的取模，结果与除数同号；除数为 0 时原样返回
fun Int.floorMod(other: Int): Int {
    var result = this
    // A divisor of 0 returns the value unchanged instead of dividing.
    if (other != 0) {
        val quotient = this / other
        // Integer division truncates toward zero, so when the signs differ and the division is
        // inexact, the quotient is lowered by one to floor it. For example, -1 floorMod 3 gives
        // quotient 0, lowered to -1, so the result is -1 - (-3) = 2; 7 floorMod 3 keeps quotient 2
        // and gives 1.
        result -= (if ((this xor other) < 0 && quotient * other != this) quotient - 1 else quotient) * other
    }
    return result
}

/**
 * Page content runs in the pager scope and receives the real item index, not the virtual page.
 */
typealias PagerItemContent = @Composable PagerScope.(pageIndex: Int) -> Unit
