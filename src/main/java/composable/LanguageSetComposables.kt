/*
 * Holds a composable lambda that draws an app bar titled from the language string, on the overlay
 * color.
 */
package composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrezo.R
import ui.theme.AppBar
import ui.theme.ThemeColors

object LanguageSetComposables {
    val languageSetLambda = @Composable {
        AppBar(
            title = R.string.language.let { stringResource(it) },
            backgroundColor = ThemeColors.overlayColor
        )
    }
}
