/*
 * Checks the first run from the launcher through registration to Home against the stub servers.
 * The servers start once for the class and stop after it. The test waits for two names on the
 * wall, then waits 5 s more to confirm Home stays.
 */
package host

import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** A first run from the launcher, against the stub servers: Splash, the guide, Login, Register, Home. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class StartAppTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun firstRunRegistersAndReachesHomeWall() {
        val host = startApp().toHome()
        // Mia and Sofia must both appear before the stay check.
        host.waitUntil("Mia").waitUntil("Sofia")
        host.waitFor(5000)
        val texts = host.texts()
        // After the 5 s wait, Mia must still show as part of a text and Popular as a whole text.
        assertTrue("Home gone: $texts", texts.any { "Mia" in it } && "Popular" in texts)
    }
}
