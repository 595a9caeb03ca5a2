/*
 * Loads the conversation list in pages from MessageRepository, pairs each conversation with user
 * info from AppScope.syncUsers, and publishes the sorted contacts and loading flags through
 * uiStateFlow. A page load at timestamp 0 rebuilds the list from scratch, while later pages merge
 * into the contacts already held. Conversation-update events either trigger a full load or refresh
 * a single contact, and a connect-success event triggers a refresh. lastSentTime is the paging
 * cursor shared by loadConversations and loadNextPage. The contacts list inside the current state
 * is mutated in place by several methods.
 */
package com.lanrezo.ui.pages.home.message.conversation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrezo.data.db.BaseUserInfo
import com.lanrezo.ui.pages.home.message.RCIMContact
import dagger.hilt.android.lifecycle.HiltViewModel
import app.support.AppLogger
import app.support.EventDispatcher
import apierror.ApiErrorUtil
import apierror.ApiException
import io.rong.imlib.model.Conversation
import javax.inject.Inject
import app.user.MessageRepository
import app.user.RongCloudLogic
import app.user.UserStateManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.userinit.AppScope
import app.ui.conversation.ConversationUiState

@HiltViewModel
class ConversationViewModel @Inject constructor(
) : ViewModel() {

  private val mutableUiState = MutableStateFlow(ConversationUiState())
  val uiStateFlow: StateFlow<ConversationUiState> = mutableUiState

  private var loadJob: Job? = null
  /**
   * Paging cursor: the sentTime of the last conversation in the most recent page. It falls back to
   * 0 on an empty page, so a following loadNextPage behaves like a refresh.
   */
  private var lastSentTime: Long = 0

  private class TargetIdMatcher(private val targetId: String) {
    fun matchesTargetId(other: RCIMContact): Boolean = other.conversation.targetId == targetId
  }

  /**
   * Loads only if already connected; otherwise the EVENT_RC_CONNECT_SUCCESS handler in
   * observeEvents starts the first refresh.
   */
  init {
    MessageRepository.loadVoiceReadRecord()
    if (RongCloudLogic.isConnected){
      refreshConversations()
    }
    observeEvents()
  }


  /**
   * 在审核流程中对系统账号的会话进行隐藏，并将其标记为已读
   * 返回 true 表示该会话应被跳过
   */
  private suspend fun checkShouldSyncConversation(
    conversation: Conversation
  ): Boolean {
    // Outside the review package, no conversation is skipped.
    if (!UserStateManager.isReviewPackage()) return false
    val targetId = conversation.targetId
    if (UserStateManager.isOfficialUser(targetId)) {
      MessageRepository.clearUnreadStatus(targetId, conversation.sentTime)
      return true
    }
    return false
  }

  fun loadNextPage() {
    loadConversations(lastSentTime)
  }

  // --- Conversation ---

  private fun pairConversations(
    conversationList: List<Conversation>,
    userInfoList: List<BaseUserInfo>
  ): List<RCIMContact> = userInfoList
    .mapNotNull { user ->
      conversationList.firstOrNull { it.targetId == user.userId }?.let { conversation -> RCIMContact(conversation, user) }
    }

  /**
   * Replaces by targetId rather than appending, so a conversation that appears again in a later
   * page replaces its earlier entry instead of duplicating it.
   */
  private fun upsertContact(
    list: MutableList<RCIMContact>,
    contact: RCIMContact
  ) {
    val index = list.indexOfFirst { it.conversation.targetId == contact.conversation.targetId }
    if (index == -1) list.add(contact)
    else list[index] = contact
  }

  /**
   * timestamp 0 means a first page or refresh, which sets isRefreshing and rebuilds the list. Any
   * other value continues after that sentTime and merges into the existing contacts.
   */
  private fun loadConversations(timestamp: Long) {
    viewModelScope.launch {
      try {
        AppLogger.error("开始获取会话列表...")
        mutableUiState.update {
          it.copy(
            isLoading = true,
            isRefreshing = timestamp == 0L
          )
        }
        val conversations: List<Conversation> = MessageRepository.getConversationList(timestamp)
        lastSentTime = conversations.lastOrNull()?.sentTime ?: 0L
        AppLogger.error("获取会话:timestamp:${timestamp}--->size:${conversations.size}")
        // 如果数量小于12个则上拉加载
        if (conversations.size < 12) {
          mutableUiState.update { it.copy(hasNoMore = true) }
        }

        if (conversations.isEmpty()) {
          AppLogger.error("获取会话列表结束...列表为空")
          mutableUiState.update {
            it.copy(
              isLoading = false,
              isRefreshing = false
            )
          }
          return@launch
        }

        val userIds = conversations.map { it.targetId }
        val userInfoList: List<BaseUserInfo> = AppScope.syncUsers(userIds)
        val tempRCList = pairConversations(conversations, userInfoList)
        // When no conversation has matching user info, loading flags are cleared before this
        // returns early.
        if(tempRCList.isEmpty()) {
          mutableUiState.update {
            it.copy(
              isLoading = false,
              isRefreshing = false
            )
          }
          return@launch
        }
        val contactList = mutableListOf<RCIMContact>()
        var count = 0

        // On later pages, the existing contacts are kept and the unread counter is seeded with how
        // many of them are unread.
        if (timestamp != 0L) {
          contactList.addAll(mutableUiState.value.contacts)
          count = mutableUiState.value.contacts.count { it.conversation.unreadMessageCount > 0 }
        }

        tempRCList.forEach { contact ->
          val conversation = contact.conversation
          val shouldSkip = checkShouldSyncConversation(conversation)
          if (!shouldSkip) {
            // Within this loop the counter stops at 10, so it can only exceed 10 through the
            // seeded value. For example, 12 unread contacts already shown gives count = 12, and
            // each further unread conversation older than 604,800,000 ms (7 days) then has its
            // unread state cleared.
            if (count < 10) {
              if (conversation.unreadMessageCount > 0){
                count++
              }
            }

            if (count > 10 && conversation.unreadMessageCount > 0 &&
              MessageRepository.getCurrentServerTime() - conversation.sentTime > 7 * 24 * 60 * 60 * 1000/*时间大于7天*/) {
              MessageRepository.clearUnreadStatus(conversation.targetId, conversation.sentTime)
            }
            upsertContact(contactList, contact)
          }
        }
        // Runs before the sort, which is the step that writes contactList back into the state.
        RongCloudLogic.updateStateSuspend()
        markTopOfficialContacts(contactList)
        sortAndUpdateContacts(contactList)
        mutableUiState.update {
          it.copy(
            isLoading = false,
            isRefreshing = false
          )
        }
        AppLogger.error("获取会话列表结束...正常流程")
      } catch (e: ApiException) {
        ApiErrorUtil.showApiError(e)
        mutableUiState.update {
          it.copy(
            isLoading = false,
            hasError = true,
            isRefreshing = false
          )
        }
      } catch (e: Exception) {
        ApiErrorUtil.showGenericError(e)
        mutableUiState.update {
          it.copy(
            isLoading = false,
            hasError = true,
            isRefreshing = false
          )
        }
      }
    }
  }

  /**
   * Clears hasError and hasNoMore first, so a list that previously hit its end can page again
   * after a refresh.
   */
  fun refreshConversations() {
    mutableUiState.update { it.copy(hasError = false, hasNoMore = false) }
    loadConversations(0)
  }

  private fun observeEvents() {
    loadJob = EventDispatcher.eventFlow.onEach { event ->
      if (event.name == "EVENT_UPDATE_CONVERSATION") {
        if (mutableUiState.value.contacts.isEmpty()) {
          loadConversations(timestamp = 0)
        } else {
          // event.value is cast to String as the conversation targetId.
          updateContact(event.value as String)
        }
      } else if (event.name == "EVENT_RC_CONNECT_SUCCESS") {
        refreshConversations()
      }
    }.launchIn(viewModelScope)
  }

  /**
   * Runs in its own coroutine, so sortAndUpdateContacts proceeds without waiting for it. Nothing
   * in this function changes the local isTop flags.
   */
  private fun markTopOfficialContacts(tempRCList: List<RCIMContact>) {
    viewModelScope.launch{
      for (contact in tempRCList) {
        // With no strategy data, every contact is skipped.
        val topUserIds = UserStateManager.getState.strategyData?.topOfficialUserIds ?: continue
        if (contact.conversation.targetId in topUserIds && !contact.conversation.isTop) {
          MessageRepository.setConversationToTop2(contact.conversation.targetId, true)
        }
      }
    }
  }

  /**
   * Pinned contacts come before unpinned ones. Among pinned contacts, official users come first,
   * and ties fall back to the newer sentTime first. For example, with pinned non-official A at
   * 100, pinned official B at 50 and unpinned C at 200, the order is B, A, C.
   */
  private object ContactComparator : Comparator<RCIMContact> {
    override fun compare(
      contact: RCIMContact,
      contact1: RCIMContact
    ): Int =
      when {
        contact.conversation.isTop && contact1.conversation.isTop -> {
          val isOfficial1 = UserStateManager.isOfficialUser(contact.conversation.targetId)
          val isOfficial2 = UserStateManager.isOfficialUser(contact1.conversation.targetId)
          when {
            isOfficial1 && !isOfficial2 -> -1
            !isOfficial1 && isOfficial2 -> 1
            else -> contact1.conversation.sentTime compareTo contact.conversation.sentTime
          }
        }

        !contact.conversation.isTop == true && !contact1.conversation.isTop -> contact1.conversation.sentTime compareTo contact.conversation.sentTime
        contact.conversation.isTop == true && !contact1.conversation.isTop -> -1
        !contact.conversation.isTop && contact1.conversation.isTop -> 1
        else -> contact1.conversation.sentTime compareTo contact.conversation.sentTime
      }
  }

  /**
   * Sorts the given list, then copies it into the current state's contacts list in place. The
   * StateFlow value object itself is not replaced.
   */
  private fun sortAndUpdateContacts(
    contactList: MutableList<RCIMContact>,
    update: Boolean = true
  ) {
    contactList.sortWith(ContactComparator)
    if (update) {
      mutableUiState.value.contacts.clear()
      mutableUiState.value.contacts.addAll(contactList)
    }
  }

  /**
   * Refreshes one contact by targetId. If the conversation lookup returns null, the existing list
   * is still re-sorted.
   */
  private suspend fun updateContact(targetIdP: String) {
    try {
      val newContacts = mutableUiState.value.contacts.toMutableList()
      val conversation = MessageRepository.getConversation2(targetIdP)
      if (conversation != null) {
        val existingIndex = findContactIndexByTargetId(newContacts, targetIdP)
        if (existingIndex == -1) {
          val singleUserInfoList = AppScope.syncUsers(listOf(targetIdP))
          // With no user info for a new target, the method returns without re-sorting or touching
          // the state.
          if (singleUserInfoList.isEmpty()) {
            return
          }
          newContacts.add(RCIMContact(conversation, singleUserInfoList[0]))
        } else {
          val old = newContacts[existingIndex]
          // copy keeps the already-resolved user info and swaps only the conversation.
          newContacts[existingIndex] = old.copy(conversation = conversation)
        }
      }
      RongCloudLogic.updateStateSuspend()
      markTopOfficialContacts(newContacts)
      sortAndUpdateContacts(newContacts)
    } catch (error: ApiException) {
      ApiErrorUtil.showApiError(error)
      mutableUiState.update {
        it.copy(
          isLoading = false,
          hasError = true,
          isRefreshing = false
        )
      }
    } catch (error: Exception) {
      ApiErrorUtil.showGenericError(error)
      mutableUiState.update {
        it.copy(
          isLoading = false,
          hasError = true,
          isRefreshing = false
        )
      }
    }
  }

  /**
   * Removes the matching entries from the live contacts list, then re-sorts a copy and writes it
   * back.
   */
  suspend fun removeConversation(targetId: String) {
    val matcher = TargetIdMatcher(targetId)
    val contacts = mutableUiState.value.contacts
    contacts.removeIf(matcher::matchesTargetId)
    RongCloudLogic.updateStateSuspend()
    sortAndUpdateContacts(mutableUiState.value.contacts.toMutableList())
  }

  suspend fun setConversationTop(targetId: String, isTop: Boolean, sort: Boolean = true) {
    // The local flag is changed only after the repository reports success, so a failed call leaves
    // both the flag and the order unchanged.
    val isSuccess = MessageRepository.setConversationToTop2(targetId, isTop)
    if (!isSuccess) {
      return
    }
    val contacts = mutableUiState.value.contacts
    val index = findContactIndexByTargetId(contacts, targetId)
    if (index != -1) {
      // Mutates the Conversation object held in the list, which the comparator reads during the
      // following sort.
      contacts[index].conversation.setTop(isTop)
    }
    sortAndUpdateContacts(contacts.toMutableList())
  }

  private fun findContactIndexByTargetId(list: List<RCIMContact>, targetId: String): Int =
    list.indexOfFirst { it.conversation.targetId == targetId }

  override fun onCleared() {
    // Stops the event collection started in observeEvents.
    loadJob?.cancel()
  }
}
