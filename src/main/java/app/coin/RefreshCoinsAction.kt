/*
 * Launches a coin list reload in the app-wide coroutine scope when invoked.
 */
package app.coin

import app.ui.lazylist.CoinRechargeViewModel2
import app.userinit.AppScope
import kotlinx.coroutines.launch

private val RefreshCoinsAction = { AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList(false) } }
