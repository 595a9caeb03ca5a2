/*
 * Walks Me, About, Terms & Conditions and checks that the page's screen holds exactly two texts,
 * the back control and the title. Back must then return to About, recognised by its Privacy Policy
 * row.
 */
package jobs

import host.press
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Me -> About -> Terms & Conditions: the web page with its title bar, whose back returns to About. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class TermsPageTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun termsPageHasTitleBar() {
        val host = startApp().toHome().openMe().press("About").press("Terms & Conditions")
        // A fixed wait rather than waitUntil, because the next check compares the whole text list,
        // which has to have settled.
        host.waitFor(3000)
        assertEquals(listOf("back", "Terms & Conditions"), host.texts())
        host.press("back").waitUntil("Privacy Policy")
    }
}
