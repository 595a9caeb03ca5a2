package app.bottomsheet

import androidx.compose.ui.graphics.Color

/** Navigation bar of the sheet's window: its color and whether its icons are dark. */
data class NavigationBarProperties(
    val color: Color = Color.Unspecified,
    val darkIcons: Boolean = false,
)
