package tabmessage

import io.rong.imlib.model.Message

// One chat row: the IM message and the state of its translation.
data class ChatMessageItem(
    val message: Message,
    val translateResult: String? = null,
    val isTranslating: Boolean = false,
    val translateError: Boolean = false,
)
