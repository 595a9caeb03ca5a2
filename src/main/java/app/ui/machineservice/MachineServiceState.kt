package app.ui.machineservice

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.lanrezo.data.models.FaqMessage
import com.lanrezo.data.models.UserInfo

// 状态管理类
data class MachineServiceState(
    val serviceInfo: UserInfo? = null,
    val meInfo: UserInfo? = null,
    val messageList: SnapshotStateList<FaqMessage> = mutableStateListOf(),
    val scrollToBottom: Boolean = false
)
