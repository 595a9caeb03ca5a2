/*
 * Modifier that fades the top 24dp of a staggered grid whenever the grid can scroll back toward
 * its first row.
 */
package com.lanrezo.ui.pages.home.index

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/** Fades the top edge of a grid while it is scrolled away from its first row. */
fun Modifier.gridScrollEffect(state: LazyStaggeredGridState): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithContent {
        // Content is drawn first so the DstIn rectangle can mask it. The offscreen layer set above
        // confines the mask to this content and leaves whatever is behind untouched.
        drawContent()
        if (state.canScrollBackward) {
            val edge = 24.dp.toPx()
            // DstIn keeps content in proportion to the brush's alpha: invisible at the top, fully
            // visible 24dp down, and untouched below.
            drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black), 0f, edge), size = Size(size.width, edge), blendMode = BlendMode.DstIn)
        }
    }
