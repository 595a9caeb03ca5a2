// Stand-in for the floating-window library's display helper: the navigation-bar height that a bottom edge must add.
package utils

import android.view.View

object SystemBarOffsets {
    fun getNavBarOffset(view: View): Int {
        val res = view.resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
