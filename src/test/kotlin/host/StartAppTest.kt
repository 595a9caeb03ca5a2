package host

import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** A first run from the launcher, against the stub servers: Splash, the guide, then Login. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class StartAppTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun firstRunReachesLogin() {
        val host = AppHost().launch()
        host.waitUntil("Experiment")
        host.tap("Experiment")
        host.waitUntil("Fast Login")
    }

    private fun AppHost.waitUntil(text: String) {
        var texts = emptyList<String>()
        for (i in 0 until 30) {
            waitFor(1000)
            texts = texts()
            if (text in texts) return
        }
        assertTrue("\"$text\" not shown: $texts", false)
    }
}
