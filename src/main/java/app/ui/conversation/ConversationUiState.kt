package app.ui.conversation

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanrezo.ui.pages.home.message.RCIMContact

// hasNoMore is set once a page comes back short: no further page to load.
data class ConversationUiState(
    val contacts: SnapshotStateList<RCIMContact> = mutableStateListOf(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasError: Boolean = false,
    val hasNoMore: Boolean = false,
)
