package managers

import app.support.EventDispatcher
import app.support.NamedValue.Companion.withValue

object ConversationManager {
    // Asks the conversation list to reload the row of this peer.
    fun refreshConversation(targetId: String) = EventDispatcher.post("EVENT_UPDATE_CONVERSATION".withValue(targetId))
}
