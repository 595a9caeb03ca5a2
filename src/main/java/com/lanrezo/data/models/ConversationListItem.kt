/*
 * Holds one conversation row's counts, draft, last message and required user info; only channelId
 * is var, so it can change after creation.
 */
package com.lanrezo.data.models

import com.lanrezo.data.db.BaseUserInfo

data class ConversationListItem(
    val conversationType: Int,
    val targetId: String?,
    var channelId: String?,
    val unreadCount: Int?,
    val mentionedCount: Int?,
    val top: Boolean?,
    val draft: String?,
    val lastMessage: String?,
    val notificationLevel: String?,
    val firstUnreadMsgSendTime: Int?,
    val userInfo: BaseUserInfo,
)
