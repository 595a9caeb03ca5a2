/*
 * In Settings, taps the call do-not-disturb switch and cancels the confirmation sheet, and the
 * server's dndCall must still be false. It then taps the switch again and confirms, and dndCall
 * must become true. The two-second waits give a request time to reach the stub server before each
 * check.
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Settings: call do-not-disturb is sent to the server only after the sheet's Confirm. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class DndCallTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun switchSentOnlyAfterConfirm() {
        val host = startApp().toHome().meRow("Settings")
        host.waitUntil("Do Not Disturb (Calls)")
        host.tapBox("(no text)", 1) // the switches: auto translate, calls, messages
        host.waitUntil("Cancel")
        assertFalse(host.texts().any { '\u200F' in it }) // no translation-tooling (en-XC) marks on the sheet
        host.press("Cancel")
        host.waitFor(2000)
        // Cancel must send nothing, so the flag stays false.
        assertFalse(servers.user().dndCall)
        host.tapBox("(no text)", 1)
        host.press("Confirm")
        host.waitFor(2000)
        // Only Confirm sends the change.
        assertTrue(servers.user().dndCall)
    }
}
