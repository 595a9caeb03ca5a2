/*
 * Opens web and Play Store links through view intents. openGooglePlayLink opens store links
 * directly when the Play Store package is present. Otherwise it shows an install prompt, waits one
 * second and opens the link with https switched to http. Any exception falls back to opening the
 * link unchanged.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.lanrezo.R
import kotlinx.coroutines.delay

abstract class PageUtil {
    companion object {
        /**
         * Returns true when getPackageInfo finds the package and false when it throws
         * NameNotFoundException; other exceptions reach the caller.
         */
        private fun checkIfInstalled(context: Context): Boolean {
            return try {
                AppLogger.info("Check the `com.android.vending` is install.")
                context.packageManager.getPackageInfo("com.android.vending", 0)
                AppLogger.info("The `com.android.vending` is installed.")
                true
            } catch (ex: PackageManager.NameNotFoundException) {
                AppLogger.info("The `com.android.vending` is not installed.")
                AppLogger.info("PageUtil::checkIfInstallGooglePlay::${ex.message}")
                ex.printStackTrace()
                false
            }
        }

        private fun openLink(link: String) {
            ActivityUtils.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(link.replace("https://", "http://"))
                )
            )
        }

        fun openUrl(link: String) {
            ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }

        fun openPlayStoreDetails(packageName: String) {
            ActivityUtils.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }

        fun openCurrentAppPage() {
            openPlayStoreDetails(AppUtils.getAppPackageName())
        }

        suspend fun openGooglePlayLink(context: Context, link: String) {
            try {
                // Links without "play.google.com/store" skip the installation check and open as
                // they are.
                if (!link.contains("play.google.com/store") || checkIfInstalled(context)) {
                    openUrl(link)
                    return
                }
                ToastHelper.showToast(context.getString(R.string.please_install_google_play_first))
                // Suspends for one second after the toast before opening the link.
                delay(1000)
                openLink(link)
            } catch (ex: Exception) {
                openUrl(link)
                AppLogger.info("Error when opening GooglePlayFromLink.")
                ex.printStackTrace()
            }
        }
    }
}
