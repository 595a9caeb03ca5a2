// Stand-in for the RongCloud IM SDK client (io.rong.imlib): an in-memory IM service per connected user (messages, conversations, unread, pinning, blacklist).
package io.rong.imlib

import android.content.Context
import io.rong.imlib.listener.OnReceiveMessageWrapperListener
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.InitOption
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.ReceivedProfile
import io.rong.message.CommandMessage
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import java.util.concurrent.CopyOnWriteArraySet

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MessageTag(val value: String, val flag: Int = 0)

interface IRongCoreEnum {
    enum class CoreErrorCode(val value: Int) { SUCCESS(0), NOT_CONNECTED(-1), NOT_FOUND(-2) }
    enum class ConnectionErrorCode(val value: Int) { TOKEN_INCORRECT(1), NOT_INITIALIZED(2) }
    enum class DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }
}

interface IRongCoreCallback {
    abstract class ConnectCallback {
        abstract fun onSuccess(userId: String)
        abstract fun onError(errorCode: IRongCoreEnum.ConnectionErrorCode)
        abstract fun onDatabaseOpened(status: IRongCoreEnum.DatabaseOpenStatus?)
    }

    abstract class ResultCallback<T> {
        abstract fun onSuccess(t: T)
        abstract fun onError(e: IRongCoreEnum.CoreErrorCode)
    }

    interface ISendMessageCallback {
        fun onAttached(message: Message)
        fun onSuccess(message: Message)
        fun onError(message: Message, errorCode: IRongCoreEnum.CoreErrorCode)
    }
}

interface IRongCoreListener {
    fun interface ConnectionStatusListener {
        fun onChanged(status: ConnectionStatus)

        enum class ConnectionStatus { CONNECTING, CONNECTED, UNCONNECTED, TIMEOUT, SIGN_OUT }
    }
}

/** Content of a type no one registered: kept as the raw bytes the server sent. */
private class UnknownMessage(private val data: ByteArray?) : MessageContent() {
    override fun encode() = data
}

class RongCoreClient private constructor() {
    /** One user's data on the in-memory server. Messages of a conversation run oldest to newest. */
    private class Store {
        val messages = HashMap<String, MutableList<Message>>()
        val conversations = HashMap<String, Conversation>()
        val blacklist = HashSet<String>()

        fun conversation(targetId: String) = conversations.getOrPut(targetId) { Conversation().also { it.targetId = targetId } }

        fun add(message: Message) {
            val list = messages.getOrPut(message.targetId) { mutableListOf() }
            list.removeAll { it.messageId == message.messageId }
            list.add(message)
            val c = conversation(message.targetId)
            c.sentTime = message.sentTime
            c.latestMessage = message.content
            c.latestMessageId = message.messageId
            c.objectName = message.objectName
        }

        fun markRead(targetId: String, until: Long) = messages[targetId]?.forEach {
            if (it.sentStatus == Message.SentStatus.RECEIVED && it.sentTime <= until) it.sentStatus = Message.SentStatus.READ
        }

        fun snapshot(c: Conversation) = Conversation().also {
            it.targetId = c.targetId; it.sentTime = c.sentTime
            it.unreadMessageCount = messages[c.targetId].orEmpty().count { m -> m.sentStatus == Message.SentStatus.RECEIVED }
            it.isTop = c.isTop; it.latestMessage = c.latestMessage; it.latestMessageId = c.latestMessageId; it.objectName = c.objectName
        }
    }

    /**
     * Runs the block and then the callback on the calling thread before returning, while the
     * RongCloud SDK answers asynchronously. With no connected user the callback gets
     * NOT_CONNECTED.
     */
    private fun <T> withStore(callback: IRongCoreCallback.ResultCallback<T>?, block: (Store) -> T) {
        var ok = false
        val result = synchronized(lock) { currentStore()?.let { ok = true; block(it) } }
        if (ok) callback?.onSuccess(result as T) else callback?.onError(IRongCoreEnum.CoreErrorCode.NOT_CONNECTED)
    }

    fun getConversationListByPage(callback: IRongCoreCallback.ResultCallback<List<Conversation>>, timestamp: Long, count: Int, vararg types: Conversation.ConversationType) =
        withStore(callback) { s ->
            s.conversations.values.filter { it.conversationType in types && (timestamp == 0L || it.sentTime < timestamp) }
                .sortedByDescending { it.sentTime }.take(count).map(s::snapshot)
        }

    fun getConversation(type: Conversation.ConversationType, targetId: String, callback: IRongCoreCallback.ResultCallback<Conversation?>) =
        withStore(callback) { s -> s.conversations[targetId]?.takeIf { it.conversationType == type }?.let(s::snapshot) }

    fun setConversationToTop(type: Conversation.ConversationType, targetId: String, isTop: Boolean, callback: IRongCoreCallback.ResultCallback<Boolean>) =
        withStore(callback) { s -> s.conversation(targetId).also { it.conversationType = type }.isTop = isTop; true }

    fun clearMessagesUnreadStatus(type: Conversation.ConversationType, targetId: String, timestamp: Long, callback: IRongCoreCallback.ResultCallback<Boolean>) =
        withStore(callback) { s -> s.markRead(targetId, timestamp); true }

    fun getTotalUnreadCount(callback: IRongCoreCallback.ResultCallback<Int>) =
        withStore(callback) { s -> s.conversations.values.sumOf { s.snapshot(it).unreadMessageCount } }

    /** Newest first, at most [count] messages older than [oldestMessageId] (-1: from the newest). */
    fun getHistoryMessages(type: Conversation.ConversationType, targetId: String, oldestMessageId: Int, count: Int, callback: IRongCoreCallback.ResultCallback<List<Message>>) =
        withStore(callback) { s ->
            s.messages[targetId].orEmpty().filter { it.conversationType == type && (oldestMessageId <= 0 || it.messageId < oldestMessageId) }
                .reversed().take(count)
        }

    /**
     * The message is stored and marked SENT at once, with onAttached and onSuccess fired before
     * returning. Nothing goes over a network, as it does in the SDK.
     */
    fun sendMessage(message: Message, pushContent: String?, pushData: String?, callback: IRongCoreCallback.ISendMessageCallback) {
        val attached = synchronized(lock) {
            val store = currentStore() ?: return@synchronized false
            if (message.messageId == 0) message.messageId = nextId++
            message.senderUserId = userId
            message.messageDirection = Message.MessageDirection.SEND
            message.sentStatus = Message.SentStatus.SENDING
            message.sentTime = System.currentTimeMillis()
            store.add(message)
            true
        }
        if (!attached) {
            message.sentStatus = Message.SentStatus.FAILED
            return callback.onError(message, IRongCoreEnum.CoreErrorCode.NOT_CONNECTED)
        }
        callback.onAttached(message)
        message.sentStatus = Message.SentStatus.SENT
        callback.onSuccess(message)
    }

    /** Media go to the in-memory server as they are: the local file stands as the uploaded one. */
    fun sendMediaMessage(message: Message, pushContent: String?, pushData: String?, callback: IRongCoreCallback.ISendMessageCallback) {
        when (val c = message.content) {
            is ImageMessage -> if (c.remoteUri == null) c.remoteUri = c.localUri
            is HQVoiceMessage -> if (c.mediaUrl == null) c.mediaUrl = c.localPath
        }
        sendMessage(message, pushContent, pushData, callback)
    }

    fun deleteMessages(messageIds: IntArray, callback: IRongCoreCallback.ResultCallback<Boolean>?) =
        withStore(callback) { s -> s.messages.values.forEach { l -> l.removeAll { it.messageId in messageIds } }; true }

    fun removeConversation(type: Conversation.ConversationType, targetId: String, callback: IRongCoreCallback.ResultCallback<Boolean>?) =
        withStore(callback) { s -> s.markRead(targetId, Long.MAX_VALUE); s.conversations.remove(targetId) != null }

    fun addToBlacklist(userId: String, callback: IRongCoreCallback.ResultCallback<Boolean>) = withStore(callback) { it.blacklist.add(userId); true }

    fun removeFromBlacklist(userId: String, callback: IRongCoreCallback.ResultCallback<Boolean>) = withStore(callback) { it.blacklist.remove(userId); true }

    /** Server time minus local time; the in-memory server runs on this clock. */
    fun getDeltaTime() = 0L

    fun disconnect(isReceivePush: Boolean) {
        synchronized(lock) { userId = null }
        statusListeners.forEach { it.onChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SIGN_OUT) }
    }

    companion object {
        private val lock = Any()
        private val instance = RongCoreClient()
        private var appKey: String? = null
        private var userId: String? = null
        private var nextId = 1
        private val stores = HashMap<String, Store>()
        private val pending = mutableListOf<Message>()
        private val registered = HashMap<String, Class<out MessageContent>>()
        private val statusListeners = CopyOnWriteArraySet<IRongCoreListener.ConnectionStatusListener>()
        private val receiveListeners = CopyOnWriteArraySet<OnReceiveMessageWrapperListener>()

        private fun currentStore() = synchronized(lock) { userId?.let { stores.getOrPut(it) { Store() } } }

        @JvmStatic fun getInstance() = instance

        @JvmStatic
        fun init(context: Context, appKey: String?, option: InitOption) {
            this.appKey = appKey
            registerMessageType(listOf(TextMessage::class.java, ImageMessage::class.java, HQVoiceMessage::class.java, CommandMessage::class.java))
        }

        @JvmStatic
        fun registerMessageType(types: List<Class<out MessageContent>>) = synchronized(lock) {
            types.forEach { t -> t.getAnnotation(MessageTag::class.java)?.let { registered[it.value] = t } }
        }

        @JvmStatic fun addConnectionStatusListener(listener: IRongCoreListener.ConnectionStatusListener) { statusListeners.add(listener) }

        @JvmStatic fun addOnReceiveMessageListener(listener: OnReceiveMessageWrapperListener) { receiveListeners.add(listener); flushPending() }

        /** The token names the user it was issued for. Messages delivered while no one was connected arrive as offline ones once a receive listener is there. */
        @JvmStatic
        fun connect(token: String?, callback: IRongCoreCallback.ConnectCallback) {
            // Any non-empty token is accepted without a server check, and every callback fires
            // before connect returns, unlike the SDK's asynchronous connect.
            if (appKey == null) return callback.onError(IRongCoreEnum.ConnectionErrorCode.NOT_INITIALIZED)
            if (token.isNullOrEmpty()) return callback.onError(IRongCoreEnum.ConnectionErrorCode.TOKEN_INCORRECT)
            statusListeners.forEach { it.onChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTING) }
            synchronized(lock) { userId = token }
            callback.onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS)
            statusListeners.forEach { it.onChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) }
            callback.onSuccess(token)
            flushPending()
        }

        private fun flushPending() {
            val offline = synchronized(lock) {
                if (userId == null || receiveListeners.isEmpty()) return
                pending.toList().also { pending.clear() }
            }
            offline.forEachIndexed { i, m -> receive(m, offline.size - 1 - i, true) }
        }

        /**
         * The one entry through which the server side (runs, tests) delivers an incoming message to this user:
         * [data] is the content as the sender's encode() wrote it (JSON), decoded by the class registered for [objectName].
         * Returns the stored message, or null when this user has blacklisted the sender.
         */
        @JvmStatic
        fun deliverIncoming(fromUserId: String, objectName: String, data: ByteArray, sentTime: Long = System.currentTimeMillis()): Message? {
            val type = synchronized(lock) { registered[objectName] }
            val flag = flag(objectName)
            val content = type?.getConstructor(ByteArray::class.java)?.newInstance(data) ?: UnknownMessage(data)
            val message = Message.obtain(fromUserId, Conversation.ConversationType.PRIVATE, content).also {
                it.objectName = objectName
                it.senderUserId = fromUserId
                it.messageDirection = Message.MessageDirection.RECEIVE
                it.sentStatus = if (flag and 2 != 0) Message.SentStatus.RECEIVED else Message.SentStatus.READ
                it.sentTime = sentTime
            }
            val online = synchronized(lock) {
                message.messageId = nextId++
                val store = currentStore()
                if (store == null) { pending.add(message); false }
                else if (fromUserId in store.blacklist) return null
                else { message.receivedTime = System.currentTimeMillis(); if (flag and 1 != 0) store.add(message); true }
            }
            if (online) receive(message, 0, false)
            return message
        }

        /** The registered type's MessageTag flag: bit 1 stored, bit 2 counted as unread (3); an unregistered type is stored and counted. */
        private fun flag(objectName: String) = synchronized(lock) { registered[objectName] }?.getAnnotation(MessageTag::class.java)?.flag ?: 3

        private fun receive(message: Message, left: Int, offline: Boolean) {
            if (offline) synchronized(lock) {
                val store = currentStore() ?: return
                if (message.targetId in store.blacklist) return
                message.receivedTime = System.currentTimeMillis()
                if (flag(message.objectName) and 1 != 0) store.add(message)
            }
            receiveListeners.forEach { it.onReceivedMessage(message, ReceivedProfile(left, offline, false)) }
        }
    }
}

class RongIMClient private constructor() {
    fun disconnect(isReceivePush: Boolean) = RongCoreClient.getInstance().disconnect(isReceivePush)

    companion object {
        private val instance = RongIMClient()
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun registerMessageType(types: List<Class<out MessageContent>>) = RongCoreClient.registerMessageType(types)
    }
}
