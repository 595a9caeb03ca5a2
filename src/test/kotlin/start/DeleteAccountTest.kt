/*
 * Opens Settings from the Me tab, taps Delete Account, confirms, and waits for the login screen's
 * Fast Login button. The stub server's record of the user must then be marked deleted.
 */
package start

import host.press
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers
import org.junit.Assert.assertTrue
import org.junit.Test

/** Settings' Delete Account, confirmed, deletes the account on the server and lands on Login. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class DeleteAccountTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun deleteAccountLandsOnLogin() {
        val host = startApp().toHome().meRow("Settings")
        host.waitUntil("Delete Account").tap("Delete Account")
        host.press("Confirm")
        host.waitUntil("Fast Login")
        // The server flag is checked after the screen change, so a delete shown only in the app
        // would fail here.
        assertTrue(servers.user().deleted)
    }
}
