/*
 * Drives the app under Robolectric against stub servers started once for the class: from launch to
 * Home, then to the background and back, checking after each move the mode the stub server holds
 * for the user.
 */
package start

import host.startApp
import host.toHome
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** The app tells the server mode 1 when it goes to the background and 0 when it comes back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class ModeSwitchTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun stopAndResumeReportTheMode() {
        val host = startApp().toHome()
        host.background()
        host.waitFor(2000)
        // user() with no name looks up the one user named Ada, and fails unless exactly one user
        // has that nickname.
        assertEquals(1, servers.user().mode)
        host.foreground()
        host.waitFor(2000)
        assertEquals(0, servers.user().mode)
    }
}
