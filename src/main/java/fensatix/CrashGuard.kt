/*
 * Records throwables reported against an owner object, once enable has been called. When automatic
 * event logging is on, it also forwards them to Facebook SDK instrumentation. Owners are kept in a
 * weak set, so isTracked can later ask whether an object has reported.
 */
package fensatix

import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.InstrumentData
import java.util.Collections
import java.util.WeakHashMap

object CrashGuard {

    // Weakly held, so reported owners can still be garbage collected.
    private val trackedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    private var enabled = false

    // Rethrowing reported errors on the main thread is switched off.
    @JvmStatic val isEnabled: Boolean get() = false
    @JvmStatic fun enable() { enabled = true }
    @JvmStatic fun isTracked(o: Any): Boolean = o in trackedObjects

    @JvmStatic
    fun report(t: Throwable, owner: Any) {
        // Until enable runs, reports are dropped entirely and the owner is not tracked.
        if(!enabled) return

        trackedObjects.add(owner)

        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(t)
            InstrumentData.Builder.build(t, InstrumentData.Type.CrashShield).save()
        }
        rethrowOnMainThread(t)
    }

    @JvmStatic
    fun rethrowOnMainThread(t: Throwable) {
        if (!isEnabled) return
        Handler(Looper.getMainLooper()).post {
            throw RuntimeException(t)
        }
    }
}
