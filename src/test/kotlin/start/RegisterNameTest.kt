/*
 * Goes from launch through the Experiment entry and fast login to the name form. It first presses
 * Enter with the name left empty, then types an over-long name and picks the birthday. Last, it
 * checks the nickname the stub server stored.
 */
package start

import host.press
import host.startApp
import host.waitUntil
import org.junit.AfterClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Register refuses an empty name, keeps only the first 20 characters of a long one, opens the wheel on its date. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RegisterNameTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun emptyNameRefusedLongNameCut() {
        val host = startApp().waitUntil("Experiment")
        host.tap("Experiment")
        host.press("Fast Login")
        host.press("Confirm")
        host.waitUntil("Girl").type("")
        host.tap("Girl")
        host.waitFor(1000)
        host.tap("Enter")
        host.waitFor(3000)
        // The form title still showing after Enter and a three-second wait is what proves the
        // empty name was refused.
        assertTrue("Your Name" in host.texts())
        host.type("ThisNameIsWayTooLongForTheField")
        host.press("2000-01-01") // the birthday wheel opens on the date the field shows
        host.waitUntil("2004")
        assertTrue(host.texts().any { it.startsWith("2000-01-01") })
        host.press("Enter")
        host.waitUntil("Popular")
        // The typed name has 31 characters and its first 20 are ThisNameIsWayTooLong, so finding a
        // user by that nickname with length 20 shows the cut.
        assertEquals(20, servers.user("ThisNameIsWayTooLong").nickname.length)
    }
}
