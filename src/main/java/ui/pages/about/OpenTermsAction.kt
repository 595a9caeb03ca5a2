/*
 * Opens the terms and conditions page in the web view route with a localized title, after the same
 * connectivity check as the privacy action.
 */
package ui.pages.about

import app.route.Navigator
import app.route.Route
import app.support.ToastHelper
import app.support.getStringResource
import apierror.NetworkMonitor
import com.lanrezo.R

object OpenTermsAction : () -> Unit {
    override operator fun invoke() {
        // Offline calls show a toast and stop here, so no route is pushed.
        if (!NetworkMonitor.isConnected()) {
            ToastHelper.showToast(R.string.network_not_connected)
            return
        }
        val termsUrl = "https://h5.messenger.example/termConditions.html"
        Navigator.navigateTo(
            Route.WebView.buildRoute(termsUrl, getStringResource(R.string.tnc))
        )
    }
}
