/*
 * Lazily builds one FirebaseAnalytics instance for a_2, using double-checked locking, then returns
 * that shared instance on every later call.
 */
package analytics

import b9.a_2
import b9.b_2
import com.google.firebase.analytics.FirebaseAnalytics

val a_2.analytics: FirebaseAnalytics
    get() {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = FirebaseAnalytics.getInstance(b_2.a(a_2.a).j())
                }
            }
        }

        return instance!!
    }

/**
 * Volatile so a thread that skips the lock still sees the fully set instance.
 */
@Volatile
private var instance: FirebaseAnalytics? = null

private val lock = Any()
