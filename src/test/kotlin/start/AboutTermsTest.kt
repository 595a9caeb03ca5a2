package start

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

/** About opens the Terms page with its title bar (title and back). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class AboutTermsTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun termsOpenWithTitleBar() {
        val host = startApp().toHome().meRow("About")
        host.waitUntil("LanreZo V")
        host.waitFor(1000)
        host.tap("Terms & Conditions")
        host.waitFor(3000)
        val texts = host.texts()
        assertTrue(texts.toString(), "Terms & Conditions" in texts && "back" in texts && texts.none { it.startsWith("LanreZo V") })
    }
}
