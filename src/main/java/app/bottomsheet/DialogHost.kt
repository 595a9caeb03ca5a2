/*
 * Builds a bottom-anchored dialog on top of Compose's Dialog. BottomSheetProperties are copied
 * into DialogProperties. Inside the dialog, the hosting window is looked up so the navigation bar
 * color and icon tint can be set. A full-size outer box handles taps around the content, and a
 * full-width inner box at the bottom holds the content. Only the window styling touches platform
 * state; the rest is plain layout.
 */
package app.bottomsheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

/** A dialog window whose content sits at the bottom, full width: the bottom-sheet dialog of the app. */
@Composable
fun DialogHost(
    onDismissRequest: () -> Unit,
    properties: BottomSheetProperties = BottomSheetProperties(),
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = properties.dismissOnBackPress,
            dismissOnClickOutside = properties.dismissOnClickOutside,
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = properties.usePlatformDefaultWidth,
            decorFitsSystemWindows = properties.decorFitsSystemWindows,
        ),
    ) {
        // Inside Dialog content the view's parent is expected to be a DialogWindowProvider; if it
        // is not, window is null and the styling below is skipped.
        val window = (LocalView.current.parent as? DialogWindowProvider)?.window
        val nav = properties.navigationBarProperties
        // SideEffect reapplies the styling after every successful composition, so changed
        // properties reach the window.
        SideEffect {
            window?.let {
                // An Unspecified color leaves the window's own navigation bar color as it is.
                if (nav.color.isSpecified) it.navigationBarColor = nav.color.toArgb()
                // A light bar appearance is what draws dark icons, so darkIcons maps straight onto
                // it.
                WindowCompat.getInsetsController(it, it.decorView).isAppearanceLightNavigationBars = nav.darkIcons
            }
        }
        // The empty area fills the whole window, and tapping it dismisses with no ripple because
        // indication is null; when outside dismissal is off, the area is not clickable.
        val outside = if (properties.dismissOnClickOutside) Modifier.clickable(remember { MutableInteractionSource() }, null, onClick = onDismissRequest) else Modifier
        Box(outside.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // The empty click handler consumes taps on the sheet itself, so they never reach the
            // dismissing outer box.
            Box(Modifier.fillMaxWidth().clickable(remember { MutableInteractionSource() }, null) {}) { content() }
        }
    }
}
