// Stand-in for the RongCloud IM SDK's models (io.rong.imlib.model): message contents, messages, conversations, init options.
package io.rong.imlib.model

import android.os.Parcel
import android.os.Parcelable
import io.rong.common.ParcelUtils
import io.rong.imlib.MessageTag
import org.json.JSONObject

abstract class MessageContent : Parcelable {
    @set:JvmName("setExtraValue")
    var extra: String? = null
    fun setExtra(extra: String?) { this.extra = extra }

    abstract fun encode(): ByteArray?

    fun getBaseJsonObject(): JSONObject = JSONObject().apply { if (extra != null) put("extra", extra) }
    fun parseBaseJsonObject(json: JSONObject) { if (json.has("extra")) extra = json.optString("extra") }
    fun writeToBaseInfoParcel(dest: Parcel) = ParcelUtils.writeToParcel(dest, extra)
    fun readFromBaseInfoParcel(src: Parcel?) { extra = ParcelUtils.readFromParcel(src) }
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = writeToBaseInfoParcel(dest)
}

class Message {
    var messageId = 0
    var targetId = ""
    var conversationType = Conversation.ConversationType.PRIVATE
    var objectName = ""
    lateinit var content: MessageContent
    var senderUserId: String? = null
    var messageDirection = MessageDirection.SEND
    var sentStatus = SentStatus.SENDING
    var sentTime = 0L
    var receivedTime = 0L

    enum class MessageDirection { SEND, RECEIVE }
    enum class SentStatus { SENDING, FAILED, SENT, RECEIVED, READ }

    override fun toString() = "Message(id=$messageId, target=$targetId, $objectName, $messageDirection, $sentStatus)"

    companion object {
        @JvmStatic
        fun obtain(targetId: String, type: Conversation.ConversationType, content: MessageContent) = Message().also {
            it.targetId = targetId
            it.conversationType = type
            it.content = content
            it.objectName = content.javaClass.getAnnotation(MessageTag::class.java)?.value ?: ""
        }
    }
}

class Conversation {
    var conversationType = ConversationType.PRIVATE
    var targetId = ""
    var sentTime = 0L
    var unreadMessageCount = 0
    @set:JvmName("setTopValue")
    var isTop = false
    fun setTop(top: Boolean) { isTop = top }
    var latestMessage: MessageContent? = null
    var latestMessageId = 0
    var objectName: String? = null

    /**
     * Only PRIVATE exists in this stub; the RongCloud SDK's ConversationType also has group,
     * chat-room, system and other types.
     */
    enum class ConversationType { PRIVATE }
}

class InitOption private constructor() {
    var areaCode = AreaCode.BJ

    enum class AreaCode { BJ, SG, NA, SA, SG_B }

    /**
     * Only build() exists here, so options stay at their defaults, such as area code BJ; the SDK's
     * builder also has setters, for example for the area code.
     */
    class Builder { fun build() = InitOption() }
}

class ReceivedProfile(val left: Int, val isOffline: Boolean, private val hasPackage: Boolean) {
    fun hasPackage() = hasPackage
}
