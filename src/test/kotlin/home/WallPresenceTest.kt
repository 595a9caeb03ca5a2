/*
 * Checks that the wall's online poll covers its only card after a chat narrowed the poll to
 * another broadcaster: Priya messages, her chat is opened and left, then Sofia comes online on the
 * CO wall.
 */
package home

import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** A broadcaster who comes online shows Online on the wall within a poll of the online status, a lone card included. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class WallPresenceTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun comingOnlineShowsOnTheWall() {
        val app = startApp().toHome()
        app.tap("CO") // a wall of one card: Sofia
        app.waitUntil("Offline Sofia")
        // Priya's text message gives the app a chat to open.
        Broadcaster(servers, 10103).im("RC:TxtMsg", """{"content":"Hi from Priya"}""")
        app.waitFor(1000); app.tapAt(252, 750)
        app.waitUntil("Hi from Priya").waitFor(1000)
        app.tap("Priya") // her chat: the poll watches her alone
        app.waitUntil("Send").waitFor(2000)
        app.tap("back")
        app.waitUntil("Followed").waitFor(1000)
        app.tapAt(36, 750)
        app.waitUntil("Offline Sofia")
        Broadcaster(servers, 10102).online()
        // Up to 12 seconds, the time allowed for a poll of the online status to pick her up.
        app.waitUntil("Online Sofia", 12)
    }
}
