/*
 * Returns a LazyListScope builder that emits one MessageItem per entry in state.messageList, keyed
 * by its list index, then one final item keyed "space" that holds the shared bottom spacer.
 */
package app.ui.machineservice

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import com.lanrezo.ui.pages.home.me.service.MachineServiceModel

// LazyColumn内容：消息列表加底部留白
internal fun LazyColumnContent(
    state: MachineServiceState,
    model: MachineServiceModel
): LazyListScope.() -> Unit = {
    val spacer: @Composable LazyItemScope.() -> Unit = MachineServiceSingletons.getSpacer()
    items(
        count = state.messageList.size,
        key = { it }
    ) { index ->
        val message = state.messageList[index]
        // Both user infos come straight from state and may be null.
        MessageItem(model, message, index, state.serviceInfo, state.meInfo)
    }
    item(key = "space", content = spacer)
}
