/*
 * Turns RongCoreClient's callback calls for private conversations into suspend functions. call
 * resumes with the result on success and with a fallback chosen by the caller on error. send
 * resumes with the message paired with its error code. Paging uses a fixed page size of 20, and
 * loadVoiceReadRecord loads the set of listened voice messages from SPUtils.
 */
package app.user

import com.blankj.utilcode.util.SPUtils
import com.lanrezo.data.models.rongcloud.SingleJsonMsg
import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum
import io.rong.imlib.RongCoreClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** The IM wrapper the view models call: private conversations over RongCoreClient, in suspend form. */
object MessageRepository {
    private const val PAGE_SIZE = 20
    private val type = Conversation.ConversationType.PRIVATE
    private val client get() = RongCoreClient.getInstance()

    /** Ids of voice messages already listened to. */
    val voiceReadRecord = mutableSetOf<String>()

    /**
     * Adds the stored ids to the in-memory set; ids already present stay single because it is a
     * set.
     */
    fun loadVoiceReadRecord() {
        voiceReadRecord.addAll(SPUtils.getInstance().getStringSet("voiceReadRecord"))
    }

    /**
     * Errors never throw. The coroutine resumes with fallback, so a failed query returns the same
     * value as an empty result; for example, getConversationList yields an empty list either way.
     */
    private suspend fun <T> call(fallback: T, block: (IRongCoreCallback.ResultCallback<T>) -> Unit): T = suspendCoroutine { c ->
        block(object : IRongCoreCallback.ResultCallback<T>() {
            override fun onSuccess(t: T) = c.resume(t)
            override fun onError(e: IRongCoreEnum.CoreErrorCode) = c.resume(fallback)
        })
    }

    /**
     * Fetches up to PAGE_SIZE private conversations relative to timestamp; an error gives an empty
     * list.
     */
    suspend fun getConversationList(timestamp: Long): List<Conversation> =
        call(emptyList()) { client.getConversationListByPage(it, timestamp, PAGE_SIZE, type) }

    suspend fun getConversation2(targetId: String): Conversation? = call(null) { client.getConversation(type, targetId, it) }

    suspend fun setConversationToTop2(targetId: String, isTop: Boolean) = call(false) { client.setConversationToTop(type, targetId, isTop, it) }

    suspend fun clearUnreadStatus(targetId: String, time: Long) = call(false) { client.clearMessagesUnreadStatus(type, targetId, time, it) }

    /**
     * An error yields a count of 0.
     */
    suspend fun getTotalUnreadCount2() = call(0) { client.getTotalUnreadCount(it) }

    /**
     * Server time is estimated as local time minus the client's delta time.
     */
    fun getCurrentServerTime() = System.currentTimeMillis() - client.getDeltaTime()

    /**
     * The default of -1 is passed through unchanged as the start message id, and each call fetches
     * up to PAGE_SIZE messages.
     */
    suspend fun getHistoryMessages2(targetId: String, fromMessageId: Int = -1): List<Message> =
        call(emptyList()) { client.getHistoryMessages(type, targetId, fromMessageId, PAGE_SIZE, it) }

    /**
     * onAttached hands the message to onAdd before the send finishes, which lets the caller add it
     * to its list before the outcome is known. The coroutine then resumes once, with the message
     * paired with SUCCESS or with the error code.
     */
    private suspend fun send(message: Message, pushContent: String?, media: Boolean, onAdd: (Message) -> Unit) =
        suspendCoroutine<Pair<Message, IRongCoreEnum.CoreErrorCode>> { c ->
            val callback = object : IRongCoreCallback.ISendMessageCallback {
                override fun onAttached(message: Message) = onAdd(message)
                override fun onSuccess(message: Message) = c.resume(message to IRongCoreEnum.CoreErrorCode.SUCCESS)
                override fun onError(message: Message, errorCode: IRongCoreEnum.CoreErrorCode) = c.resume(message to errorCode)
            }
            // Media messages go through sendMediaMessage and all others through sendMessage. The
            // argument after pushContent is null in both cases.
            if (media) client.sendMediaMessage(message, pushContent, null, callback) else client.sendMessage(message, pushContent, null, callback)
        }

    suspend fun sendMessage(message: Message, onAdd: (Message) -> Unit) = send(message, null, false, onAdd)

    suspend fun sendMediaMessage(message: Message, onAdd: (Message) -> Unit) = send(message, null, true, onAdd)

    /** [objectName] is the content type of the LC:SingleJsonMsg (e.g. "gift"). */
    suspend fun sendSingleJsonMessage(objectName: String, content: String, pushContent: String, targetId: String, onAdd: (Message) -> Unit) =
        send(Message.obtain(targetId, type, SingleJsonMsg.obtain(content, objectName, null)), pushContent, false, onAdd)

    /**
     * Deletes by message id with a null callback, so the outcome is not reported back.
     */
    fun deleteMessage(message: Message) = client.deleteMessages(intArrayOf(message.messageId), null)

    fun removeConversationAsync(targetId: String) = client.removeConversation(type, targetId, null)

    /**
     * Returns false when the blacklist call fails.
     */
    suspend fun addToBlacklist2(userId: String) = call(false) { client.addToBlacklist(userId, it) }

    suspend fun removeFromBlacklist2(userId: String) = call(false) { client.removeFromBlacklist(userId, it) }
}
