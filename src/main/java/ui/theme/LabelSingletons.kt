/*
 * Holds shared composable lambdas as single instances: an empty content slot and two pill-shaped
 * indicators that fill their BoxScope.
 */
package ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

object LabelSingletons {
    val placeholderContent: @Composable () -> Unit = {
        // Renders nothing
    }
    /**
     * Vertical gradient from onPrimary to highlight; RoundedCornerShape(50) rounds corners by 50
     * percent, so the box becomes a pill or circle.
     */
    val gradientIndicator: @Composable BoxScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(ThemeColors.onPrimary, ThemeColors.highlight)), shape = RoundedCornerShape(50))
                .padding(5.dp)
        )
    }
    /**
     * The link-colored fill is drawn first, then a 1.dp white outline on the same pill shape.
     */
    val borderIndicator: @Composable BoxScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeColors.linkColor, shape = RoundedCornerShape(50))
                .border(1.dp, ThemeColors.whiteColor, shape = RoundedCornerShape(50))
        )
    }
}
