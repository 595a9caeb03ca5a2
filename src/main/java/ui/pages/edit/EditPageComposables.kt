/*
 * Holds the edit page's title bar: an app bar showing the data-editing string over the theme
 * overlay color.
 */
package ui.pages.edit

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrezo.R
import ui.theme.AppBar
import ui.theme.ThemeColors

object EditPageComposables {
    val titleContent: @Composable () -> Unit = {
        val articleTitle = stringResource(R.string.data_editing)
        AppBar(articleTitle, backgroundColor = ThemeColors.overlayColor)
    }
}
