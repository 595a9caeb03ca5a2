/*
 * Holds at most one screen wake lock. acquire does nothing while the lock is held, and release
 * lets it go and forgets it.
 */
package app.user

import android.content.Context
import android.os.PowerManager
import com.blankj.utilcode.util.Utils

/** Keeps the screen on around calls; CallStateHolder acquires and releases it with the call status. */
object WakeLockHelper {
    private var wakeLock: PowerManager.WakeLock? = null

    @Suppress("DEPRECATION")
    fun acquire() {
        if (wakeLock?.isHeld == true) return
        val pm = Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager
        // The lock times out after 10 × 60 × 1000 ms, which is ten minutes, even if release is
        // never called.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "lanrezo:call")
            .apply { acquire(10 * 60 * 1000L) }
    }

    fun release() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
