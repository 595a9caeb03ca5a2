/*
 * Opens the coin recharge dialog with the app's default pay source when invoked.
 */
package ui.pages.about

import app.ui.lazylist.CoinRechargeViewModel2
import config.AppConfig

object ShowRechargeDialogAction : () -> Unit {
    override operator fun invoke() {
        CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
    }
}
