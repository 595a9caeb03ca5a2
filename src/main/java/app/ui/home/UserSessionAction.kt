/*
 * No-argument callback that starts the coin list load on AppScope.scope and returns without
 * waiting for it to finish.
 */
package app.ui.home

import app.ui.lazylist.CoinRechargeViewModel2
import app.userinit.AppScope
import kotlinx.coroutines.launch

object UserSessionAction : Function0<Unit> {
    /**
     * Reloads the coin list of CoinRechargeViewModel2.
     */
    override fun invoke() {
        AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList() }
    }
}
