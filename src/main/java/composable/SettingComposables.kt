/*
 * Holds a composable lambda that draws an app bar titled from the setting string resource.
 */
package composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrezo.R
import ui.theme.AppBar

object SettingComposables {
    val settingLambda = @Composable {
        AppBar(title = R.string.setting.let { stringResource(it) })
    }
}
