/*
 * A scripted second phone that drives the stub servers through the same REST routes and Socket.IO
 * channel a real device uses. `online` logs in through `api` (the token is cached) and opens a
 * socket whose two event handlers both feed `got`, which records every event and tracks `channel`
 * and `peer` from onCall and onHangUp. Calls go through `api`, while chat and gift requests go
 * through `emit`, which blocks until the server acknowledges. Every wait goes through `until`,
 * which polls every 50 ms and fails after 10 s. `broadcasterStep` turns step lines into these
 * calls and keeps one phone per servers and id, so the token, socket and call survive from step to
 * step.
 */
package host

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import okhttp3.OkHttpClient
import org.json.JSONObject
import stubserver.StubServers
import stubserver.asObj
import stubserver.id
import stubserver.int
import stubserver.routes
import stubserver.str
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * The second party: a broadcaster's phone (the stub's users 10101..10103, device ids anchor-101xx, or
 * any seeded user with a device id). It acts only as a phone would: it logs in with oauth through the
 * stub server's REST API, keeps its own Socket.IO socket (so the stub counts it online), calls, picks
 * up and hangs up through the app's own call endpoints, chats and asks for gifts over the socket, and
 * sends IM messages through the stub's IM send (delivered to the app by RongCoreClient.deliverIncoming).
 * [to] defaults: the call's other party, else the newest ordinary user (the app's).
 */
class Broadcaster(private val servers: StubServers, val id: Int) {
    private val gson = Gson()
    /**
     * The device id doubles as the oauth token in `login`; it is read while holding the store's
     * monitor, and a user with no stored device id falls back to anchor-<id>, so id 10101 gives
     * anchor-10101.
     */
    private val deviceId = synchronized(servers.store) { servers.store.users[id.toString()]?.deviceId } ?: "anchor-$id"
    /**
     * Set by the first successful `login` and never cleared, so going offline and then online
     * again reuses it without a second oauth.
     */
    private var token: String? = null
    /**
     * Null means offline: `online` returns early while it is set, and `offline` clears it.
     */
    private var socket: Socket? = null
    /** The call this phone placed or is rung for (channelCreate / onCall), until it ends (onHangUp). */
    @Volatile var channel: String? = null; private set
    /**
     * The other party of the current or last call, set by `call` or an incoming onCall; neither
     * `hangUp` nor onHangUp clears it, so `chat` and `askGift` keep defaulting to the last peer.
     */
    @Volatile var peer: String? = null; private set
    /** Every socket event this phone got, as (command, data). */
    val received = CopyOnWriteArrayList<Pair<String, JsonObject>>()
    /** Where the phone reports what it gets (the start command prints it). */
    var log: ((String) -> Unit)? = null

    /**
     * `login()` runs while the options are built, so oauth finishes before the socket connects.
     * forceNew gives this phone its own connection, and with reconnection off a dropped socket
     * stays down until `online` runs again. The wait needs both the client's own connected flag
     * and the store's online count.
     */
    fun online() = apply {
        if (socket != null) return@apply
        val client = OkHttpClient()
        val s = IO.socket(servers.socketUrl, IO.Options().apply {
            transports = arrayOf("websocket"); query = "token=${login()}"; forceNew = true; reconnection = false
            callFactory = client; webSocketFactory = client
        }).apply { on("responseEvent") { got(it) }; on("messageEvent") { got(it) }; connect() }
        socket = s
        until("online") { s.connected() && servers.store.online(id.toString()) }
    }

    /**
     * This only waits when the phone never came online, because the store must stop counting the
     * id online before the wait ends.
     */
    fun offline() = apply {
        socket?.disconnect(); socket = null
        until("offline") { !servers.store.online(id.toString()) }
    }

    /** Calls the user: channelCreate, which rings the user (onCall). */
    fun call(to: String = appUser()) = apply {
        // The phone comes online first so the stub counts it online while the call rings.
        online()
        val c = api("channelCreate", mapOf("toUserId" to to, "clientSessionId" to UUID.randomUUID().toString(), "callType" to "1",
            "callSource" to 0, "isFree" to false)).asObj()
        // `peer` and `channel` are set only after channelCreate succeeds; an error from `api`
        // leaves both as they were.
        peer = to; channel = c.str("channelName")
    }

    /** Answers the call the user placed (the channel its onCall named). */
    fun pickUp() = apply {
        // `channel` is set by an onCall in `got`, and also by this phone's own `call`. pickUp
        // fails unless the server's data is the boolean true, and only then does the phone join
        // the channel.
        until("incoming call") { channel != null }
        if (api("pickUp", mapOf("channelName" to channel))?.asBoolean != true) error("anchor $id pickUp: the call no longer rings")
        api("channelJoin", mapOf("channelName" to channel))
    }

    fun hangUp() = apply {
        // The channel is cleared only after the server accepts hangUp; if `api` throws, the call
        // stays current.
        val c = channel ?: error("anchor $id hangUp: no call")
        api("hangUp", mapOf("channelName" to c, "handUpReason" to 1, "oppositeUserId" to peer))
        channel = null
    }

    /** A chat line in the call, over the socket (the user gets it as onChat). */
    fun chat(text: String, to: String = peer ?: appUser()) = apply { emit(mapOf("toUserId" to to, "content" to text)) }

    /** Asks the user for a gift: [code] of a stub gift, or a gift item's JSON as the broadcaster app would send it. */
    fun askGift(code: String, to: String = peer ?: appUser()) = apply {
        // Text that starts with { is sent as it stands. Any other code is looked up with
        // giftUserCode, and the JSON text of its data becomes the content.
        val gift = if (code.startsWith("{")) code else api("giftUserCode", mapOf("code" to code)).toString()
        // Unlike `chat`, this message carries a command, so a refusal names onGiftAsk rather than
        // chat.
        emit(mapOf("toUserId" to to, "content" to gift, "command" to "onGiftAsk"))
    }

    /** An IM message of [type] (RC:TxtMsg, RC:ImgMsg, RC:HQVCMsg, RC:CmdMsg, LC:SingleJsonMsg, ...) with content [json]. */
    fun im(type: String, json: String, to: String = appUser()) = apply {
        // IM goes over REST to im/send, so it needs only a token and not the socket.
        api("imSend", mapOf("toUserId" to to, "objectName" to type, "content" to json))
    }

    /**
     * oauth with type 4 and the device id; the `!!` throws when the response has no token.
     */
    private fun login(): String = token ?: api("oauth", mapOf("oauthType" to 4, "token" to deviceId)).asObj().str("token")!!.also { token = it }

    /**
     * The last user of type 1 that is not deleted, in the users map's iteration order; it throws
     * NoSuchElementException when there is none.
     */
    private fun appUser() = synchronized(servers.store) { servers.store.users.values.last { it.userType == 1 && !it.deleted }.userId }

    /** One REST call as the app makes it: the route's path, a JSON body, the bearer token; returns data or throws the server's msg. */
    private fun api(name: String, body: Map<String, Any?>): JsonElement? {
        // Every route except oauth logs in first, so the Authorization header below is always set.
        if (name != "oauth") login()
        // imSend is mapped to im/send by hand. Every other name is a reverse lookup in `routes`,
        // the first key whose value is the name, and an unknown name throws
        // NoSuchElementException.
        val path = if (name == "imSend") "im/send" else routes.entries.first { it.value == name }.key
        val c = URL("${servers.apiUrl}/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        c.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
        // HttpURLConnection throws an IOException from inputStream on an error status, so only 2xx
        // bodies reach the code check.
        val r = JsonParser.parseString(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).asJsonObject
        if (r.int("code") != 0) error("anchor $id $name: ${r.str("msg")}")
        // Gson returns null for a missing data member, which is why the result is nullable.
        return r["data"]
    }

    private fun emit(data: Map<String, Any?>) {
        // Chat and gift requests need a connected socket; after `offline` or a dropped connection
        // they fail at once.
        val s = socket?.takeIf { it.connected() } ?: error("anchor $id is offline")
        val reply = AtomicReference<JsonObject>()
        // A timestamp is added to every message. The ack's first argument is parsed into `reply`,
        // and `until` blocks up to 10 s for it.
        s.emit("messageEvent", arrayOf<Any>(JSONObject(data + ("timestamp" to System.currentTimeMillis()))), Ack { reply.set(JsonParser.parseString(it[0].toString()).asJsonObject) })
        until("the server's answer") { reply.get() != null }
        if (reply.get().int("code") != 0) error("anchor $id ${data["command"] ?: "chat"}: ${reply.get().str("msg")}")
    }

    private fun got(args: Array<Any?>) {
        // This runs on the socket's event thread, so `channel` and `peer` are volatile. An event
        // is recorded in `received` before it changes any state.
        val e = JsonParser.parseString(args[0].toString()).asJsonObject
        val cmd = e.str("command").orEmpty(); val d = e["data"].asObj()
        received += cmd to d
        when (cmd) {
            "onCall" -> { peer = d.id("fromUserId"); channel = d.str("channelName") }
            "onHangUp" -> if (d.str("channelName") == channel) channel = null
        }
        // The suffix is the content, else the gift code, else nothing; a chat "hi" prints "[anchor
        // 10101 got onChat hi]".
        log?.invoke("  [anchor $id got $cmd${d.str("content")?.let { " $it" } ?: d.str("giftCode")?.let { " $it" } ?: ""}]")
    }

    private fun until(what: String, block: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The condition is checked before the deadline, so it always runs at least once; after
        // that it polls every 50 ms.
        while (!block()) { if (System.currentTimeMillis() > end) error("anchor $id: no $what within 10 s"); Thread.sleep(50) }
    }
}

/**
 * Keyed by servers and id, so a new StubServers instance gets fresh phones while steps against the
 * same servers share one.
 */
private val phones = HashMap<Pair<StubServers, Int>, Broadcaster>()

/**
 * The second party's steps: `anchor ID online|offline|call|pickup|hangup|chat TEXT|askgift CODE|JSON` and
 * `im ID TYPE JSON`. False when the line is none of these; a step the server refuses prints why.
 */
fun broadcasterStep(servers: StubServers, line: String): Boolean {
    // The limit of 4 keeps everything after the verb whole: "anchor 10101 chat hello there" splits
    // into anchor, 10101, chat and "hello there".
    val w = line.trim().split(' ', limit = 4)
    val id = w.getOrNull(1)?.toIntOrNull()
    // A line needs a first word of anchor or im, a numeric id and a third word; for im the third
    // word is the message type.
    if (w.size < 3 || id == null || w[0] !in setOf("anchor", "im")) return false
    val b = phones.getOrPut(servers to id) { Broadcaster(servers, id).also { it.log = ::println } }
    // With no fourth word the argument is empty, so "anchor 10101 chat" sends an empty line.
    val arg = w.getOrElse(3) { "" }
    val action: () -> Unit = if (w[0] == "im") ({ b.im(w[2], arg) }) else when (w[2]) {
        "online" -> ({ b.online() })
        "offline" -> ({ b.offline() })
        "call" -> ({ b.call() })
        "pickup" -> ({ b.pickUp() })
        "hangup" -> ({ b.hangUp() })
        "chat" -> ({ b.chat(arg) })
        "askgift" -> ({ b.askGift(arg) })
        else -> return false
    }
    // A refused step prints its message and still returns true, so the run goes on to the next
    // line.
    runCatching(action).onFailure { println("  ! ${it.message}") }
    return true
}
