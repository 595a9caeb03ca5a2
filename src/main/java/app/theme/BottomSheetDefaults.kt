/*
 * Supplies the palette for bottom sheets: two factories build BottomSheetColors from overridable
 * defaults, the dark set enabled and the light set not, while three getters expose single palette
 * colors directly. A private composition local falls back to the dark set.
 */
package app.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

object BottomSheetDefaults {
    private val colorWhite = Color(0xFFFFFFFF)
    private val colorBlack = Color(0xFF000000)
    private val colorCyan = Color(0xFF6C727A)
    private val colorPink = Color(0xFFFFFFFF)
    private val colorGreen = Color(0x99FFFFFF)
    private val colorRed = Color(0xFFD62222)
    /**
     * Zero alpha makes this, colorCyan200 and colorPurple fully transparent, so the light defaults
     * leave container, scrim and border invisible.
     */
    private val colorAmber = Color(0x00000000)
    private val colorOrange = Color(0xFFFFFFFF)
    private val colorLime = Color(0xFFFFFFFF)
    private val colorCyan200 = Color(0x00000000)
    private val colorPurple = Color(0x00000000)
    private val colorRed200 = Color(0xFFD62222)
    /**
     * The default factory runs only when the local is read with no value provided higher in the
     * tree.
     */
    private val LocalBottomSheetColors = staticCompositionLocalOf {
        createDarkColors()
    }
    /**
     * Shares colorGreen with the dark defaults' border color.
     */
    val scrimColor: Color get() = colorGreen
    val surfaceColor: Color get() = colorWhite
    val onSurfaceColor: Color get() = colorBlack
    /**
     * Every argument can be overridden individually; enabled is fixed to false here.
     */
    fun createLightColors(
        containerColor: Color = colorAmber,
        contentColor: Color = colorOrange,
        handleColor: Color = colorLime,
        scrimColor: Color = colorCyan200,
        borderColor: Color = colorPurple,
        dividerColor: Color = colorRed200,
    ): BottomSheetColors {
        return BottomSheetColors(
            containerColor = containerColor,
            contentColor = contentColor,
            handleColor = handleColor,
            scrimColor = scrimColor,
            borderColor = borderColor,
            dividerColor = dividerColor,
            enabled = false,
        )
    }

    fun createDarkColors(
        containerColor: Color = colorWhite,
        contentColor: Color = colorBlack,
        handleColor: Color = colorCyan,
        scrimColor: Color = colorPink,
        borderColor: Color = colorGreen,
        dividerColor: Color = colorRed,
    ): BottomSheetColors {
        return BottomSheetColors(
            containerColor = containerColor,
            contentColor = contentColor,
            handleColor = handleColor,
            scrimColor = scrimColor,
            borderColor = borderColor,
            dividerColor = dividerColor,
            enabled = true,
        )
    }
}
