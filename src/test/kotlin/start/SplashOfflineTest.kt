/*
 * Builds the host by hand so the network can be switched off before launch, then waits for
 * Splash's network dialog. It checks the app has not moved on after three seconds, then restores
 * the network and waits for the Experiment entry.
 */
package start

import host.AppHost
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Started with no network, Splash shows its network dialog and goes on once the network is back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class SplashOfflineTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun noNetworkDialogThenGoesOn() {
        val host = AppHost()
        host.network(false)
        host.launch().waitUntil("Network not connected")
        host.waitFor(3000)
        // Experiment missing here shows Splash held back while offline.
        assertFalse("Experiment" in host.texts())
        host.network(true)
        host.waitUntil("Experiment")
    }
}
