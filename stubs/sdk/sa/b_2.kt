// Stand-in for the floating-window library's display helper (obfuscated sa.b_2): g(context) = status-bar height in px.
package sa

import android.content.Context

object b_2 {
    fun g(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
