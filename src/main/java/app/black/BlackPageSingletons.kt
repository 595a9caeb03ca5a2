/*
 * Holds one stored composable lambda that draws an app bar titled with the block-list string
 * resource.
 */
package app.black

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrezo.R
import ui.theme.AppBar

internal object BlackPageSingletons {

    val lambda1: @Composable () -> Unit = { AppBar(stringResource(R.string.block_list)) }
}
