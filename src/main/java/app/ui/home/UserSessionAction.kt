package app.ui.home

import app.ui.lazylist.CoinRechargeViewModel2
import config.AppConfig

object UserSessionAction : Function0<Unit> {
    /**
     * Refreshes CoinRechargeViewModel2 using the config that is current when invoked.
     */
    override fun invoke() {
        CoinRechargeViewModel2.refresh(AppConfig.current())
    }
}
