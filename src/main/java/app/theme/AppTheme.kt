/*
 * Holds one shared AppThemeColors; its defaults make surface and primary transparent and text
 * white.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/** Colors of the dark date picker: it lies over the page, so only its text and selection band show. */
object AppTheme {
    val colors = AppThemeColors()
}

class AppThemeColors(
    val surface: Color = Color.Transparent,
    val text: Color = Color.White,
    val primary: Color = Color.Transparent,
)
