/*
 * Lazily creates one process-wide holder with double-checked locking. Only the first caller's
 * context is used, and it is reduced to its application context so no activity is kept alive.
 */
package app.broadcaster

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

/** One data source factory shared by the story players. */
class PlayerComponentsHolder private constructor(context: Context) {
    val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context.applicationContext)

    companion object {
        @Volatile
        private var holder: PlayerComponentsHolder? = null

        fun get(context: Context): PlayerComponentsHolder =
            holder ?: synchronized(this) { holder ?: PlayerComponentsHolder(context).also { holder = it } }
    }
}
