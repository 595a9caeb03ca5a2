/*
 * Places a paid call to broadcaster 10101 and follows it to its end, checking that the latest wake
 * lock is held during the call and released once the evaluation dialog shows.
 */
package calls

import host.press
import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowPowerManager
import stubserver.StubServers

/** Outgoing call: an outgoing call connects when the broadcaster picks up; the screen is kept on through the call; hanging up ends in the evaluation dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class OutgoingCallTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun callConnectsAndEndsInEvaluation() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome().buyCoins(servers).callMia(mia)
        assertTrue("the screen stays on in a call", ShadowPowerManager.getLatestWakeLock().isHeld)
        // close then Confirm hangs up; both of the dialog's texts must appear before the wake lock
        // is checked again.
        host.press("close").press("Confirm").waitUntil("Rate this call").waitUntil("Call duration")
        assertFalse("and may sleep again after it", ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
