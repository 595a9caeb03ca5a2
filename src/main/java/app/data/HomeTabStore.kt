/*
 * Holds the chosen tab index in Compose state; it starts at 0 and is not range-checked.
 */
package app.data

import androidx.compose.runtime.mutableIntStateOf

/** The wall tab chosen on the index tab. */
object HomeTabStore {
    val selectedTab = mutableIntStateOf(0)

    fun onTabSelected(index: Int) {
        selectedTab.intValue = index
    }
}
