// Starts the stand-ins for the app's outside services (REST backend, log host, translation, OSS upload,
// Socket.IO server) on free loopback ports; tests use StubServers.start() / stop() in-process.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.Executors

class StubServers private constructor(val store: Store, private val http: HttpServer, private val push: Push, socketPort: Int) {
    val apiUrl = "http://127.0.0.1:${http.address.port}"
    val logUrl = apiUrl
    val translateUrl = "$apiUrl/translate/"
    val uploadUrl = "$apiUrl/oss"
    val socketUrl = "http://127.0.0.1:$socketPort"
    val pingHost = "127.0.0.1"

    /** Points the app (lanrezo.* system properties) at these servers. */
    fun applySystemProperties() = apply {
        System.setProperty("lanrezo.apiBaseUrl", apiUrl); System.setProperty("lanrezo.logUrl", logUrl)
        System.setProperty("lanrezo.socketUrl", socketUrl); System.setProperty("lanrezo.translateUrl", translateUrl)
        System.setProperty("lanrezo.pingHost", pingHost)
    }

    fun stop() {
        push.server.stop(); http.stop(0); store.timer.shutdownNow()
    }

    companion object {
        /** The data file: system property stubserver.data, else stubs/server/data/seed.json, else seed.json on the class path. */
        @JvmStatic
        fun loadSeed(): JsonObject {
            val f = File(System.getProperty("stubserver.data", "stubs/server/data/seed.json"))
            val text = if (f.isFile) f.readText() else StubServers::class.java.getResource("/seed.json")?.readText()
                ?: error("seed.json not found: set -Dstubserver.data=<path>")
            return JsonParser.parseString(text).asJsonObject
        }

        @JvmStatic @JvmOverloads
        fun start(seed: JsonObject = loadSeed()): StubServers {
            val store = Store(seed)
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            var servers: StubServers? = null
            val api = Api(store) { servers!!.apiUrl }
            http.createContext("/") { api.handle(it) }
            http.executor = Executors.newCachedThreadPool { Thread(it, "stub-http").apply { isDaemon = true } }
            http.start()
            val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
            val push = Push(store, port).also { it.server.start() }
            return StubServers(store, http, push, port).also { servers = it; store.fileUrl = it.uploadUrl }
        }
    }
}

object Main {
    @JvmStatic
    fun main(args: Array<String>) {
        val s = StubServers.start().applySystemProperties()
        println("api ${s.apiUrl}\nlog ${s.logUrl}/log/live-chat\ntranslate ${s.translateUrl}\nupload ${s.uploadUrl}\nsocket ${s.socketUrl}")
        println("-Dlanrezo.apiBaseUrl=${s.apiUrl} -Dlanrezo.logUrl=${s.logUrl} -Dlanrezo.socketUrl=${s.socketUrl} -Dlanrezo.translateUrl=${s.translateUrl} -Dlanrezo.pingHost=${s.pingHost}")
        Runtime.getRuntime().addShutdownHook(Thread { s.stop() })
        Thread.currentThread().join()
    }
}
