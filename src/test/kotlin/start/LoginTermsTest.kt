/*
 * From the start screen, chooses Experiment to reach Fast Login and counts the users the stub
 * server holds. Cancelling the terms dialog must leave both that count and the Fast Login button.
 * Confirming must create exactly one user and open the register screen asking for Your Name.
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

/** Fast Login asks to accept the terms: Cancel keeps the user out, Confirm logs in (to Register). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class LoginTermsTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun cancelStaysOutConfirmLogsIn() {
        val host = startApp().waitUntil("Experiment")
        host.tap("Experiment")
        host.waitUntil("Fast Login")
        // A second's wait so the Fast Login tap is not dropped as too close to the previous click.
        host.waitFor(1000)
        val users = servers.store.users.size
        host.tap("Fast Login")
        host.press("Cancel")
        host.waitFor(2000)
        // An unchanged count means Cancel created no account.
        assertEquals(users, servers.store.users.size)
        assertTrue("Fast Login" in host.texts())
        host.tap("Fast Login")
        host.press("Confirm")
        host.waitUntil("Your Name")
        // Exactly one new user, made by the confirmed login.
        assertEquals(users + 1, servers.store.users.size)
    }
}
