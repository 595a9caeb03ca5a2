// Stand-in for the app's Socket.IO server (SocketManager, socket.io-client 2.1.1 / Engine.IO 4):
// token handshake, ping/pong heartbeat, "messageEvent" relay between users, and the "responseEvent"
// commands the backend state pushes to a user.
package stubserver

import com.corundumstudio.socketio.AckRequest
import com.corundumstudio.socketio.AuthorizationResult
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import com.corundumstudio.socketio.Transport
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class Push(private val s: Store, port: Int) {
    private val byUser = ConcurrentHashMap<String, MutableSet<SocketIOClient>>()
    private fun uid(token: String?) = synchronized(s) { s.tokens[token] }
    val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"; this.port = port
        pingInterval = 25000; pingTimeout = 20000
        setTransports(Transport.WEBSOCKET, Transport.POLLING)
        setAuthorizationListener { AuthorizationResult(uid(it.getSingleUrlParam("token")) != null) }
    })

    init {
        server.addConnectListener { c ->
            val id = uid(c.handshakeData.getSingleUrlParam("token"))
            if (id == null) c.disconnect() else { c.set("uid", id); byUser.computeIfAbsent(id) { ConcurrentHashMap.newKeySet() }.add(c) }
        }
        server.addDisconnectListener { c ->
            val id = c.get<String?>("uid") ?: return@addDisconnectListener
            byUser[id]?.remove(c)
            // A party gone for 30 s ends its call (reason 7, network).
            s.timer.schedule(Runnable { synchronized(s) { if (!s.online(id)) s.channels.values.filter { it.state != "ended" && (it.from == id || it.to == id) }.forEach { s.end(it, 7, id) } } }, 30, TimeUnit.SECONDS)
        }
        server.addEventListener("messageEvent", Map::class.java) { c, data, ack -> relay(c, data, ack) }
        s.online = { id -> byUser[id]?.any { valid(it) } == true }
        s.push = { id, event, cmd, data -> send(id, event, cmd, data) }
    }

    /** A socket counts while its handshake token is still its user's token; a superseded one is dropped. */
    private fun valid(c: SocketIOClient): Boolean {
        val ok = c.get<String?>("uid") != null && uid(c.handshakeData.getSingleUrlParam("token")) == c.get<String?>("uid")
        if (!ok) c.disconnect()
        return ok
    }

    private fun event(cmd: String, data: Map<String, Any?>) =
        mapOf("commandId" to UUID.randomUUID().toString(), "command" to cmd, "code" to "0", "timestamp" to System.currentTimeMillis(), "data" to data)

    private fun send(id: String, event: String, cmd: String, data: Map<String, Any?>) {
        val msg = event(cmd, data)
        byUser[id]?.filter { valid(it) }?.forEach { it.sendEvent(event, msg) }
    }

    /** {toUserId, content, timestamp[, command onChat|onGiftAsk]} from one user to another, acked with {code, msg}. */
    private fun relay(c: SocketIOClient, data: Map<*, *>, ack: AckRequest) {
        val from = c.get<String?>("uid")
        val to = data["toUserId"]?.toString()?.let { t -> t.toDoubleOrNull()?.toLong()?.toString() ?: t }
        val cmd = (data["command"] as? String)?.takeIf { it == "onGiftAsk" } ?: "onChat"
        val error = synchronized(s) {
            val a = s.users[from]; val b = s.users[to]
            when {
                !valid(c) || a == null -> "Token invalid"
                b == null || b.deleted -> "User not found"
                from in b.blocks || to in a.blocks -> "Blocked"
                !s.online(b.userId) -> "User offline"
                else -> null.also {
                    val d = mapOf("fromUserId" to from, "toUserId" to to, "content" to data["content"], "timestamp" to data["timestamp"])
                    // A gift ask reaches the user as the IM service's command message (RC:CmdMsg, its data the event), a chat line over the socket.
                    if (cmd == "onGiftAsk") s.deliverIm(from!!, "RC:CmdMsg", s.gson.toJson(mapOf("name" to cmd, "data" to s.gson.toJson(event(cmd, d)))))
                    else send(b.userId, "messageEvent", cmd, d)
                }
            }
        }
        if (ack.isAckRequested) ack.sendAckData(mapOf("code" to if (error == null) 0 else 1, "msg" to (error ?: "success")))
    }
}
