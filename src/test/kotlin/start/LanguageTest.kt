/*
 * Picks Arabic from the Me tab's Language row, confirms, and waits for the Arabic Settings label.
 * It then opens Home and compares the left edges of the Popular and New tabs read from
 * host.clickables().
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

/** Language set to Arabic: the screens show Arabic strings, laid out right to left. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class LanguageTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun arabicShowsRightToLeft() {
        val host = startApp().toHome().meRow("Language")
        host.press("بالعربية")
        host.waitFor(1000)
        host.tap("Confirm")
        host.waitUntil("الإعدادات") // Settings, on the Me tab
        host.tapBox("(no text)", 0) // the Home tab, now at the right
        host.waitUntil("Popular")
        // left takes the first clickable whose text starts with the label and a bracket, and reads
        // the number between the bracket and the first comma; "Popular [200,40-…" gives 200.
        val left = { label: String -> host.clickables().first { it.startsWith("$label [") }.substringAfter('[').substringBefore(',').toInt() }
        // In a right-to-left layout the first tab lies to the right, so its left edge is larger.
        assertTrue("the first wall tab is right of the second", left("Popular") > left("New"))
    }
}
