/*
 * Starts the install-referrer read and calls onFinished at once, without waiting for the referrer
 * to be stored.
 */
package app.userinit

import android.content.Context
import app.user.AppConfigManager

/** Runs once when the app's UI first composes: reads the install referrer, then hands back. */
object AppInitializer {
    fun initialize(context: Context, onFinished: () -> Unit) {
        AppConfigManager.readInstallReferrer(context)
        onFinished()
    }
}
