/*
 * After a payment, finish closes the web payment page if one is flagged as open, then reloads
 * coins and posts a refresh event.
 */
package app.webbridge

import app.route.Navigator
import app.route.Route
import app.support.EventDispatcher
import app.support.NamedValue.Companion.named
import app.user.UserManager

/** Steps after a recharge: refresh the balance and the coin pages; close the web payment page. */
object RechargeHelper {
    val actions = Actions

    object Actions {
        /** Runs after a purchase verification: reloads coins and tells web pages to refresh. */
        fun runRechargeSequence() {
            UserManager.launchFetchCoins()
            EventDispatcher.post("EVENT_REFRESH_GAME_COIN".named())
        }
    }

    /** The order was paid (socket rechargeOrderStatus): a web payment page opened for it closes. */
    fun finish() {
        // The flag is cleared before the page is closed, so a second finish does not close the
        // route again.
        if (Navigator.isPaymentWebView) {
            Navigator.isPaymentWebView = false
            Navigator.closePage(Route.WebView.route)
        }
        actions.runRechargeSequence()
    }
}
