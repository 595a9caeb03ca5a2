/*
 * Small Compose building blocks for screens: a pill badge showing a gender icon and an age, a top
 * bar with back button, centered title and action slot, a faint divider, a sliding tab indicator
 * and a list-end footer. The two indicator wrappers pass fixed content from LabelSingletons to
 * RoundedIndicator. RoundedIndicator reads the pager's current page and the tab positions, and
 * animates the left and right edges of a box between tabs. The other composables are independent
 * and keep no state.
 */
package ui.theme

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TabPosition
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import app.route.Navigator
import app.support.clickableNoRipple
import com.lanrezo.R

/**
 * Gender 2 picks the pink fill and the first icon of the chosen list; every other gender value
 * gets ThemeColors.dividerColor and the second icon. The text line height stays at 9.sp even when
 * fontSize grows.
 */
@Composable
fun Age(
    age: Int,
    gender: Int,
    modifier: Modifier,
    fontSize: TextUnit = 12.sp,
    width: Dp = 10.dp,
    spacing: Dp = 1.dp,
    iconSet: Int = 1 // (0 for first icon set, any other value for the second set)
) {
    // iconSet 0 uses ic_girl/ic_boy; any other value, including the default 1, uses the _v2
    // drawables.
    val icons = if (iconSet == 0) {
        listOf(
            R.drawable.ic_girl,
            R.drawable.ic_boy
        )
    } else {
        listOf(
            R.drawable.ic_girl_v2,
            R.drawable.ic_boy_v2
        )
    }

    // RoundedCornerShape(50) is a percentage, so the badge is pill-shaped at any size. The padding
    // comes after background, so the fill also covers the 4dp/2dp inset.
    Box(
        modifier = modifier
            .wrapContentSize()
            .background(
                if (gender == 2) Color(0xFFFF4FB0) else ThemeColors.dividerColor,
                shape = RoundedCornerShape(50)
            )
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // For example, gender 1 gives icons[1], which is ic_boy_v2 under the default iconSet.
            Image(
                painter = painterResource(id = if (gender == 2) icons[0] else icons[1]),
                contentDescription = "gender",
                modifier = Modifier.width(width)
            )
            Spacer(modifier = Modifier.width(spacing)) // Space between the gender icon and age text
            Text(
                text = "$age",
                style = TextStyle(
                    color = ThemeColors.whiteColor,
                    fontSize = fontSize,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 9.sp
                )
            )
        }
    }
}

/**
 * onBack defaults to Navigator.navigateHome(), not a back-stack pop. The title is centered across
 * the full bar width, not between the back button and the actions.
 */
@Composable
fun AppBar(
    title: String,
    backgroundColor: Color = ThemeColors.transparentColor,
    showBackButton: Boolean = true,
    onBack: () -> Unit = { Navigator.navigateHome() },
    titleColor: Color = Color.White,
    iconTint: ColorFilter? = null,
    actions: @Composable () -> Unit = LabelSingletons.placeholderContent,
    modifier: Modifier = Modifier,
) {
    // background is applied before statusBarsPadding, so the color runs under the status bar while
    // the children sit below it.
    Box(
        modifier = modifier
            .sizeIn(minHeight = 34.dp)
            .fillMaxWidth()
            .background(backgroundColor)
            .statusBarsPadding()
    ) {
        // Back button
        Box(
            modifier = Modifier
                .size(40.dp)
                .clickableNoRipple {
                    // The 40dp tap target stays in the layout even when the back button is hidden,
                    // so this check is what keeps taps from calling onBack.
                    if (showBackButton) {
                        onBack.invoke();
                    }
                }
                .align(Alignment.CenterStart),
            contentAlignment = Alignment.Center
        ) {
            if (showBackButton) Image(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "back",
                colorFilter = iconTint
            )
        }

        // Title
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            style = TextStyle(
                color = titleColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Actions
        Row(
            modifier = Modifier.align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            actions()
        }
    }
}

/**
 * A 1dp full-width divider in white at 5% alpha, so it shows only faintly on dark backgrounds.
 */
@Composable
fun Line() {
    Spacer(
        Modifier
            .height(1.dp)
            .fillMaxWidth()
            .background(Color(0xFFFFFFFF).copy(alpha = 0.05f))
    )
}

@Composable
fun MainRoundedIndicator(tabPositions: List<TabPosition>, pagerState: PagerState) {
    RoundedIndicator(tabPositions, pagerState, LabelSingletons.gradientIndicator)
}

@Composable
fun RankRoundedIndicator(tabPositions: List<TabPosition>, pagerState: PagerState) {
    RoundedIndicator(tabPositions, pagerState, LabelSingletons.borderIndicator)
}

@Composable
fun RoundedIndicator(
    tabPositions: List<TabPosition>,
    pagerState: PagerState,
    content: @Composable BoxScope.() -> Unit
) {
    // An empty list draws an empty box instead of indexing tabPositions. Otherwise currentPage
    // must be a valid index into tabPositions, or the lookups below throw.
    if (tabPositions.isEmpty()) {
        Box(contentAlignment = Alignment.TopStart) {}
    } else {
        // The transition is keyed to the current page index, not the scroll fraction, so the
        // indicator animates between whole tabs rather than following the drag.
        val transition = updateTransition(targetState = pagerState.currentPage, label = "")
        // Each edge gets its own spring, and the edge leading the move is stiffer (100f against
        // StiffnessVeryLow, 50f). Moving from a tab at 0–100dp to one at 100–200dp, the right edge
        // reaches 200dp sooner while the left lags, so the width stretches above 100dp and then
        // shrinks back.
        val left by transition.animateDp(
            transitionSpec = {
                if (initialState < targetState) {
                    // Indicator moves to the right.
                    // The right edge moves faster than the left edge.
                    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessVeryLow)
                } else {
                    // Indicator moves to the left.
                    // The left edge moves faster than the right edge.
                    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 100f)
                }
            }, label = ""
        ) {
            tabPositions[it].left
        }
        val right by transition.animateDp(
            transitionSpec = {
                if (initialState < targetState) {
                    // Indicator moves to the right
                    // The right edge moves faster than the left edge.
                    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 100f)
                } else {
                    // Indicator moves to the left.
                    // The left edge moves faster than the right edge.
                    spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessVeryLow)
                }
            }, label = ""
        ) {
            tabPositions[it].right
        }

        // The width is right - left from the current animated values, so it changes during the
        // animation. zIndex(1f) draws the indicator above its siblings at the same level.
        Box(
            Modifier
                .offset(x = left)
                .wrapContentSize(Alignment.BottomStart)
                .width(right - left)
                .zIndex(1f),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}

@Composable
fun NoMoreData() {
    Box(
        modifier = Modifier
            .height(40.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(id = R.string.no_more_data),
            textAlign = TextAlign.Center
        )
    }
}
