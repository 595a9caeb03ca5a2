/*
 * Runs the whole Compose UI in one activity and links its lifecycle to app-wide state. onCreate
 * sets the window edge-to-edge, zeroes two Material3 tab values by reflection, then shows
 * LanreZoApp with transparent system bars. onResume and onStop mirror each other through
 * AppStateHolder, UserManager and EventDispatcher events.
 */
package com.lanrezo

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import ui.theme.AppTheme
import dagger.hilt.android.AndroidEntryPoint
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.NamedValue.Companion.named
import app.support.applyDefaultLocale
import app.calvelin.CalveLinManager
import storage.PreferenceStore
import app.route.LanreZoApp
import app.user.AppStateHolder
import app.user.CallStateHolder
import app.user.UserManager
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Activity for app main entrance
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private fun setContentView() {
        setContent {
            AppTheme {

                TransparentSystemBars()

                LanreZoApp()
            }
        }
    }

    /** update minimum tab width on the system level */
    private fun updateMinimumTabWidth(context: Context) {
        // Sets the tab row minimum width and the tab text padding fields to 0F by reflection. Any
        // exception, such as a missing field, is swallowed, so the tabs keep their default sizes.
        try {
            val scrollableTabRowMinimumTabWidth = Class.forName("androidx.compose.material3.TabRowKt").getDeclaredField("ScrollableTabRowMinimumTabWidth")
            scrollableTabRowMinimumTabWidth.isAccessible = true
            scrollableTabRowMinimumTabWidth.set(context, 0F)

            val horizontalTextPadding = Class.forName("androidx.compose.material3.TabKt").getDeclaredField("HorizontalTextPadding")
            horizontalTextPadding.isAccessible = true
            horizontalTextPadding.set(context, 0F)

        } catch (e: Exception) {
        }
    }

    @Composable
    fun TransparentSystemBars() {
        val systemUiController = rememberSystemUiController()
        // SideEffect reruns after each successful composition, so the transparent colours and
        // light icons are reapplied whenever this recomposes.
        SideEffect {
            systemUiController.setSystemBarsColor(
                color = Color.Transparent,
                darkIcons = false,
                isNavigationBarContrastEnforced = false,
            )
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Called before the activity is created
        super.attachBaseContext(newBase)
        // Applies the default locale to the new base context before onCreate builds any UI.
        newBase?.let { it.applyDefaultLocale() }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        this.applyDefaultLocale()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the status and navigation bars, and the window does not resize for
        // the keyboard, so insets are left to the composables.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)


        // Runs before setContentView so the zeroed tab values are in place when the first
        // composition reads them.
        updateMinimumTabWidth(this)
        setContentView()

        PreferenceStore.putBoolean("AGRO_PERMISSION_DENY", false)
    }

    override fun onPause() {
        super<Hilt_MainActivity>.onPause()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        AppLogger.debug("MyApplication.onRestoreInstanceState()")
    }

    override fun onResume() {
        super<Hilt_MainActivity>.onResume()
        AppLogger.debug("MyApplication.activityResumed()")
        // Mode 0 is reported here and mode 1 in onStop. The resume event is posted only after both
        // holders are updated.
        AppStateHolder.resume()
        UserManager.reportMode(0)
        EventDispatcher.post("EVENT_ON_RESUME".named())
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        AppLogger.debug("MyApplication.onSaveInstanceState()")
    }

    override fun onStop() {
        // Teardown runs on stop rather than pause, and it closes any dialog and active call before
        // the pause event is posted.
        super.onStop()
        AppLogger.debug("MyApplication.activityPaused()")
        AppStateHolder.pause()
        UserManager.reportMode(1)
        CalveLinManager.dismissDialog()
        CallStateHolder.endCallIfActive()

        EventDispatcher.post("EVENT_ON_PAUSE".named())
    }
}
