/*
 * Bundles the options for showing a bottom sheet, defaulting to dismiss on back press or outside
 * tap, no platform default width, and decor not fitting system windows.
 */
package app.bottomsheet

import androidx.compose.ui.window.SecureFlagPolicy

data class BottomSheetProperties(
    val dismissOnBackPress: Boolean = true,
    val dismissOnClickOutside: Boolean = true,
    val usePlatformDefaultWidth: Boolean = false,
    val decorFitsSystemWindows: Boolean = false,
    val securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    val navigationBarProperties: NavigationBarProperties = NavigationBarProperties(),
    val behaviorProperties: SheetConfig = SheetConfig(),
)
