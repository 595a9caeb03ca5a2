// Stand-in for the RongCloud IM SDK's built-in message contents (io.rong.message): text, image, HQ voice, command.
package io.rong.message

import android.net.Uri
import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import org.json.JSONObject

private fun MessageContent.decode(data: ByteArray?): JSONObject =
    JSONObject(if (data == null) "{}" else String(data, Charsets.UTF_8)).also { parseBaseJsonObject(it) }

private fun JSONObject.bytes() = toString().toByteArray(Charsets.UTF_8)

private fun JSONObject.str(key: String): String? = if (has(key)) optString(key) else null

@MessageTag(value = "RC:TxtMsg", flag = 3)
class TextMessage() : MessageContent() {
    var content: String? = null

    /**
     * Only content and extra are read in this stub; the SDK's TextMessage also decodes user info
     * and mentions from its JSON.
     */
    constructor(data: ByteArray?) : this() { content = decode(data).str("content") }

    override fun encode() = getBaseJsonObject().put("content", content).bytes()

    companion object {
        @JvmStatic fun obtain(text: String) = TextMessage().also { it.content = text }
    }
}

@MessageTag(value = "RC:ImgMsg", flag = 3)
class ImageMessage() : MessageContent() {
    var localUri: Uri? = null
    var remoteUri: Uri? = null
    var isFull = false

    constructor(data: ByteArray?) : this() {
        val json = decode(data)
        remoteUri = json.str("imageUri")?.let(Uri::parse)
        isFull = json.optBoolean("full")
    }

    /**
     * No thumbnail is written or read here, while the SDK's ImageMessage carries a base64
     * thumbnail in its JSON.
     */
    override fun encode() = getBaseJsonObject().put("imageUri", remoteUri?.toString()).put("full", isFull).bytes()

    companion object {
        @JvmStatic fun obtain(uri: Uri, isFull: Boolean) = ImageMessage().also { it.localUri = uri; it.isFull = isFull }
    }
}

@MessageTag(value = "RC:HQVCMsg", flag = 3)
class HQVoiceMessage() : MessageContent() {
    var localPath: Uri? = null
    var mediaUrl: Uri? = null
    var duration = 0

    constructor(data: ByteArray?) : this() {
        val json = decode(data)
        mediaUrl = json.str("remoteUrl")?.let(Uri::parse)
        duration = json.optInt("duration")
    }

    override fun encode() = getBaseJsonObject().put("remoteUrl", mediaUrl?.toString()).put("duration", duration).bytes()

    companion object {
        @JvmStatic fun obtain(uri: Uri, duration: Int) = HQVoiceMessage().also { it.localPath = uri; it.duration = duration }
    }
}

@MessageTag(value = "RC:CmdMsg", flag = 0)
class CommandMessage() : MessageContent() {
    var name: String? = null
    var data: String? = null

    constructor(data: ByteArray?) : this() {
        val json = decode(data)
        name = json.str("name")
        this.data = json.str("data")
    }

    override fun encode() = getBaseJsonObject().put("name", name).put("data", data).bytes()

    companion object {
        @JvmStatic fun obtain(name: String, data: String) = CommandMessage().also { it.name = name; it.data = data }
    }
}
