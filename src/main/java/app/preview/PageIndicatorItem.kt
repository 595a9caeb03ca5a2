/*
 * Draws one pager indicator as a small rounded bar whose color is read from the pager state each
 * time it composes, so it recolors as the current page changes.
 */
package app.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ui.theme.ThemeColors

class PageIndicatorItem(private val state: PagerState) {

  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The bar whose index equals state.currentPage gets the theme gradientEnd color and every
    // other bar is white; padding comes before background, so the 2 dp gap around the 18 by 6 dp
    // pill stays uncolored.
    Box(
      modifier =
        Modifier.padding(2.dp)
          .background(
            if (state.currentPage == index) ThemeColors.gradientEnd else Color.White,
            RoundedCornerShape(50),
          )
          .size(18.dp, 6.dp)
    )
  }
}
