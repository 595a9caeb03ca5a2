/*
 * Opens the privacy policy page in the app's web view route with a localized title, but only when
 * the network is reported connected.
 */
package ui.pages.about

import app.route.Navigator
import app.route.Route
import app.support.ToastHelper
import app.support.getStringResource
import apierror.NetworkMonitor
import com.lanrezo.R

object OpenPrivacyAction : () -> Unit {
    override operator fun invoke() {
        // When offline, shows a toast and returns before any navigation happens.
        if (!NetworkMonitor.isConnected()) {
            ToastHelper.showToast(R.string.network_not_connected)
            return
        }
        val privacyPolicyUrl = "https://h5.messenger.example/privacyPolicy.html"
        Navigator.navigateTo(
            Route.WebView.buildRoute(privacyPolicyUrl, getStringResource(R.string.privacy_policy))
        )
    }
}
