package ui.pages.about

import app.ui.lazylist.CoinRechargeViewModel2
import app.ui.lazylist.AppSettings

object LaunchDbAction : () -> Unit {
    override operator fun invoke() {
        // The start call receives the current source read from AppSettings.
        CoinRechargeViewModel2.start(AppSettings.getSource())
    }
}
