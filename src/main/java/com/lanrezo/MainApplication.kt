/*
 * Prepares process-wide services before any activity starts. It initialises Utils and the locale
 * on attach, installs crash logging and AppsFlyer in onCreate, and gives WorkManager a
 * configuration that logs only errors.
 */
package com.lanrezo

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.Utils
import dagger.hilt.android.HiltAndroidApp
import app.support.applyDefaultLocale
import app.user.AppConfigManager

/**
 * Base class for maintaining global application state
 * Application.attachBaseContext() > Application.onCreate() > Activity.attachBaseContext() > Activity.onCreate()
 */
@HiltAndroidApp
class MainApplication : Hilt_MainApplication(), androidx.work.Configuration.Provider {

    override fun onCreate() {
        super<Hilt_MainApplication>.onCreate()
        installCrashHandler()

        AppConfigManager.initAppsFlyer()
    }

    private fun installCrashHandler() {
        val application = this
        // Posts a task that runs a nested Looper.loop() forever on the main thread. A Throwable
        // from any main-thread message is printed, and then the loop restarts.
        Handler(Looper.getMainLooper()).post {
            while (true) {
                try {
                    Looper.loop()
                } catch (throwable: Throwable) {
                    application.logUncaughtException(
                        Looper.getMainLooper().thread,
                        throwable
                    )
                }
            }
        }
        // Uncaught exceptions on other threads are only printed, and this replaces the earlier
        // default handler.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            application.logUncaughtException(thread, throwable)
        }
    }

    fun logUncaughtException(thread: Thread, throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun attachBaseContext(base: Context?) {
        // called before the app is created
        super.attachBaseContext(base)

        // Initialised before onCreate so code run during startup can already use Utils.
        Utils.init(this)
        base?.let { it.applyDefaultLocale() }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        this.applyDefaultLocale()
    }


    override fun getWorkManagerConfiguration(): androidx.work.Configuration {
        return androidx.work.Configuration.Builder()
            .setMinimumLoggingLevel(Log.ERROR)  // Logging only when there are errors.
            .build()
    }
}
