/*
 * Holds the composable content for the splash screen's retry button. It draws the refresh label in
 * 12sp text using the theme's muted color at 70% alpha. Because it is stored in an object, the
 * same lambda instance is reused.
 */
package app.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.lanrezo.R
import ui.theme.ThemeColors

internal object SplashSingletons {

    val lambda1: @Composable (RowScope.() -> Unit) = {
        val l = ThemeColors.mutedTextColor.copy(alpha = .7f)
        Text(text = stringResource(R.string.refresh), style = TextStyle(color = l, fontSize = 12.sp))
    }
}
