/*
 * Draws a vertical selector: a gradient band between two equal filler boxes whose color follows
 * selected. Column height is split by weight, so the band gets 1.13/(2·weight+1.13); weight 2
 * gives about 22%.
 */
package app.datepicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.theme.BottomSheetDefaults.scrimColor
import ui.theme.ThemeColors

/**
 * Draws a rounded gradient band between two filler areas weighted by [weight].
 */
@Composable
fun SelectorView(modifier: Modifier = Modifier, selected: Boolean, weight: Int) {
    Column(
        modifier.fillMaxSize(), Arrangement.Top, Alignment.Start,
    ) {
        // Top filler. Compose rejects a zero or negative weight, so weight must be positive.
        Box(
            Modifier.weight(weight.toFloat()).fillMaxWidth().background(
                if (selected) AppTheme.colors.primary
                else scrimColor
            )
        )
        // The fixed 1.13 weight makes the band shrink as weight grows. The rounded shape applies
        // only to this band's gradient.
        Box(
            Modifier.weight(1.13f).fillMaxWidth().background(
                Brush.verticalGradient(listOf(ThemeColors.onPrimary, ThemeColors.highlight)),
                RoundedCornerShape(16.dp)
            )
        )
        // Matches the top filler's weight, which keeps the band vertically centred.
        Box(
            Modifier.weight(weight.toFloat()).fillMaxWidth().background(
                if (selected) AppTheme.colors.primary
                else scrimColor
            )
        )
    }
}
