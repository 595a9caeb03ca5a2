package com.lanrezo.ui.pages.home.message

import com.lanrezo.data.db.BaseUserInfo
import io.rong.imlib.model.Conversation

// One row of the conversation list: the IM conversation and its peer's cached profile.
data class RCIMContact(val conversation: Conversation, val user: BaseUserInfo)
