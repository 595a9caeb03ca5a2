/*
 * Suspend extension, run within a coroutine scope, that loads the coin recharge list.
 */
package app.ui.home

import app.ui.lazylist.CoinRechargeViewModel2
import kotlinx.coroutines.CoroutineScope

class StartupTask {
    suspend operator fun CoroutineScope.invoke() {
        CoinRechargeViewModel2.loadCoinsList()
    }
}
