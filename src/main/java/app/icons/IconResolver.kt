/*
 * Resolves level and badge codes to mipmap resource ids; each branch of both lookups returns the
 * launcher icon.
 */
package app.icons

import com.lanrezo.R

object IconResolver {
    fun getLevelIcon(code: String): Int {
        return if (code == "test") R.mipmap.ic_launcher else R.mipmap.ic_launcher
    }

    fun getBadgeIcon(code: String): Int {
        return if (code == "test") R.mipmap.ic_launcher else R.mipmap.ic_launcher
    }
}
