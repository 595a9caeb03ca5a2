package app.chat

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.data.models.GiveGiftItem
import java.util.Timer
import tabmessage.ChatMessageItem

/**
 * 聊天状态数据类
 *
 * This class holds the state of the chat UI:
 * - Message list: all messages displayed in the conversation
 * - Target user: the partner in the conversation
 * - Input content: current text in the message field
 * - UI flags: booleans controlling various UI states
 * - Loading flags
 */
data class ChatState(
    val historyMessageList: SnapshotStateList<ChatMessageItem> = mutableStateListOf(),
    val toUser: BaseSecondUserInfo? = null,
    val inputContent: TextFieldValue = TextFieldValue("", TextRange.Zero),
    val toolStatus: ToolStatus = ToolStatus.Input,
    var isShowIMBalance: Boolean = true,
    val isBlacklist: Boolean = false,
    var scrollToBottom: Boolean = false,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val hasMore: Boolean = true, // More messages to load when true
    // Gift system
    val currentGiveGift: GiveGiftItem? = null,
    val lastGiveGiftTime: Long = 0L,
    var giftSpecialEffectTimer: Timer? = null,
    val isGiveGiftLoading: Boolean = false, // Gift loading state
    // Whether to auto-translate messages
    val isAutoTranslate: Boolean = false
)

enum class ToolStatus { Input, Emoji }
