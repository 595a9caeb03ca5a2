package app.coin

import app.route.Navigator
import app.route.Route
import app.ui.lazylist.CoinRechargeViewModel2

/**
 * Resets and refreshes the view model before opening the machine service screen.
 */
private val ResetAndNavigateAction = {
    val vm = CoinRechargeViewModel2.instance
    vm.reset()
    vm.refresh()
    Navigator.instance.navigateTo(Route.MachineServiceRoute.route)
}
