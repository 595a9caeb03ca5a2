package app.ui.machineservice

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// 滚动到消息列表最后一项
@Composable
internal fun ScrollToBottomEffect(
    listState: LazyListState,
    state: MachineServiceState
) {
    // Re-runs only when scrollToBottom flips value. On an empty list no scroll is made.
    LaunchedEffect(state.scrollToBottom) {
        if (state.messageList.size > 0) {
            listState.animateScrollToItem(state.messageList.size - 1)
        }
    }
}
