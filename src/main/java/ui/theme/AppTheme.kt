/*
 * Wraps composable content in Material 3 with a dark color scheme whose primary and secondary come
 * from ThemeColors, other colors keeping the darkColorScheme defaults.
 */
package ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/** The app's Material theme: a dark scheme with the app's violet as primary. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = ThemeColors.linkColor, secondary = ThemeColors.chipColor),
        content = content
    )
}
