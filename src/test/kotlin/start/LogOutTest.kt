/*
 * Opens Settings from the Me tab, presses Log Out and passes once the login screen's Fast Login
 * text appears. The stub servers start with the companion and stop after the class.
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
import org.junit.Test

/** Settings' Log Out lands on Login. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class LogOutTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun logOutLandsOnLogin() {
        val host = startApp().toHome().meRow("Settings")
        host.press("Log Out")
        host.waitUntil("Fast Login")
    }
}
