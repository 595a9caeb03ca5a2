/*
 * Provides the coin store's top bar as a composable lambda that shows the localized coin store
 * title.
 */
package app.coin

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrezo.R
import ui.theme.AppBar

internal object CoinStoreComposables {
    val titleContent: @Composable () -> Unit = {
        AppBar(title = stringResource(id = R.string.coin_store))
    }
}
