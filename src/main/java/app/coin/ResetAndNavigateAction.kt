/*
 * Resets recharge state, starts an unawaited coin list reload in the app scope, then navigates to
 * machine service.
 */
package app.coin

import app.route.Navigator
import app.route.Route
import app.ui.lazylist.CoinRechargeViewModel2
import app.userinit.AppScope
import kotlinx.coroutines.launch

private val ResetAndNavigateAction = {
    CoinRechargeViewModel2.resetRecharge()
    AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList(false) }
    Navigator.navigateTo(Route.MachineService.route)
}
