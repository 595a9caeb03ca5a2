// Stand-in for the IM service's server side (RongCloud's, behind the io.rong SDK): a message one user
// sends another reaches the app's IM client through RongCoreClient.deliverIncoming, off the store's lock.
package stubserver

import com.google.gson.JsonObject
import io.rong.imlib.RongCoreClient

/** {toUserId, objectName, content (the message content's JSON, as its encode() writes it)} from [me]. */
fun Store.imSend(me: User, b: JsonObject): Boolean {
    val to = user(b.id("toUserId"))
    if (to.userId in me.blocks || me.userId in to.blocks) throw Fail(10031, "User blocked")
    deliverIm(me.userId, b.str("objectName") ?: throw Fail(10039, "No message type"), b.str("content").orEmpty())
    return true
}

fun Store.deliverIm(from: String, objectName: String, content: String) =
    timer.execute { runCatching { RongCoreClient.deliverIncoming(from, objectName, content.toByteArray()) }.onFailure { it.printStackTrace() } }
