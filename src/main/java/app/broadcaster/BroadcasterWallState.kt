package app.broadcaster

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanrezo.data.models.BroadcasterItem

/**
 * Broadcaster Wall State
 */
data class BroadcasterWallState(
    val broadcasterList: SnapshotStateList<BroadcasterItem> = mutableStateListOf(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val loadError: String? = "",
    val hasNoMore: Boolean = false,
    val indexCountrySelect: String = "",
    val scrollTop: Boolean = false
)
