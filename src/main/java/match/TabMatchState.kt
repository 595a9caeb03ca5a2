/*
 * Holds the match tab's state: a tip text that defaults to a string resource, a list of sentences,
 * and Compose snapshot lists of UserInfo and TipRect entries.
 */
package match

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.support.getStringResource
import com.lanrezo.R
import com.lanrezo.data.models.UserInfo

/**
 * copy() keeps the same snapshot list objects, so changing a list in one copy also changes it in
 * the other.
 */
data class TabMatchState(
    val showTip: String = getStringResource(R.string.random_default_tip),
    val sentences: List<String> = emptyList(),
    val matchUserList: SnapshotStateList<UserInfo> = mutableStateListOf(),
    val matchRectList: SnapshotStateList<TipRect> = mutableStateListOf()
)
