/*
 * Opens Mia's chat from her detail screen. Send with no text must bring up the empty-message
 * prompt, after which two texts are sent. A text pushed by Broadcaster for her id must appear
 * within three seconds. Finally a Rose gift is sent from the gift panel and checked against the
 * server's coins and the chat's gift text.
 */
package messages

import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Chat: an empty text is refused, two texts go out, an incoming one shows at once, a gift takes its coins and shows as a gift. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class ChatTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun sendsTextsShowsIncomingAndSendsAGift() {
        val host = startApp().toHome()
        host.tap("Mia")
        host.see("Coffee and long talks").tap("Detail message button.")
        host.see("Offline").tap("Send")
        host.waitUntil("Please enter a message")
        for (text in listOf("Hello Mia", "How are you?")) {
            // The one-second waits on both sides of each send keep taps more than 500 ms apart, so
            // the app does not drop a click.
            host.waitFor(1000)
            host.type(text)
            host.tap("Send")
            host.waitFor(1000)
        }
        // Only the two sent texts are kept, and the expected order puts the second one first.
        assertEquals(listOf("How are you?", "Hello Mia"), host.texts().filter { it == "Hello Mia" || it == "How are you?" })
        Broadcaster(servers, 10101).im("RC:TxtMsg", """{"content":"Fine thanks"}""")
        // The incoming text is pushed for 10101, Mia's id, so it belongs to the open chat.
        host.waitUntil("Fine thanks", 3)

        host.tap("gift")
        host.see("Rose 10").tap("Rose")
        host.waitFor(1000)
        host.touch("Send")
        host.waitUntil(" 20")
        // Rose shows a price of 10, so a starting 30 coins drop to 20 on the server.
        assertEquals(20, servers.me { it.coins })
        assertTrue(host.texts().contains("I sent you a"))
    }
}
