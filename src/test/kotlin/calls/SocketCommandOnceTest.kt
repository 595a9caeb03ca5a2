/*
 * Shows that the app drops a socket command it has already handled: the stub's pushes are rerouted
 * so Mia's onCall can be resent with its original commandId after the ringing call is hung up, and
 * a fresh call must still ring.
 */
package calls

import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.Push
import stubserver.StubServers
import java.util.UUID

/** Socket commands: the socket hands each server command on once: a call's onCall delivered again with its commandId rings no more. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class SocketCommandOnceTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun sameCommandIdActsOnce() {
        // the backend's pushes, each kept with its commandId so that the last onCall can be delivered again
        val socket = (StubServers::class.java.getDeclaredField("push").apply { isAccessible = true }.get(servers) as Push).server
        var onCall: Map<String, Any?> = emptyMap()
        // Sends to every connected client whose uid equals id, so a user with two sockets gets the
        // message twice.
        fun deliver(id: String, event: String, msg: Map<String, Any?>) =
            socket.allClients.filter { it.get<String?>("uid") == id }.forEach { it.sendEvent(event, msg) }
        // Each push gets a fresh random commandId; only the last onCall is kept, so the resend
        // repeats exactly that command.
        servers.store.push = { id, event, cmd, data ->
            val msg = mapOf("commandId" to UUID.randomUUID().toString(), "command" to cmd, "code" to "0", "timestamp" to System.currentTimeMillis(), "data" to data)
            if (cmd == "onCall") onCall = msg
            deliver(id, event, msg)
        }
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome()
        mia.call()
        host.waitUntil("60/min Mia").waitFor(1000)
        host.tap("Hang up")
        host.waitFor(3000)
        deliver(mia.peer!!, "responseEvent", onCall)
        host.waitFor(3000)
        assertFalse("rang again: ${host.texts()}", host.texts().any { "60/min Mia" in it })
        // A new call carries a new commandId, so it must ring: this shows the check above passed
        // because the id repeated, not because calls stopped.
        mia.call()
        host.waitUntil("60/min Mia")
    }
}
