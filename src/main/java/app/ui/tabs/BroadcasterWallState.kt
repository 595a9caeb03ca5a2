/*
 * Holds screen state for a broadcaster list: an observable item list plus loading, refresh, error,
 * end-of-list, country-selection and scroll-to-top fields, of which only the country field can be
 * reassigned.
 */
package app.ui.tabs

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanrezo.data.models.BroadcasterItem

data class BroadcasterWallState(
    val broadcasterList: SnapshotStateList<BroadcasterItem> = mutableStateListOf(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val loadError: String? = "",
    val hasNoMore: Boolean = false,
    var indexCountrySelect: String = "",
    val scrollTop: Boolean = false
)
