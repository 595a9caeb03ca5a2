/*
 * Drives the app through sign-up to Home's reward dialog against stub servers, checking that Buy
 * opens the recharge sheet with the offer's bonus and that tapping the close icon's center
 * dismisses the dialog.
 */
package jobs

import host.centerOf
import host.press
import host.startApp
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Home's reward activity dialog: Buy opens the recharge sheet with the offer's bonus; its close button, below the card, closes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RewardDialogBuyTest {
    companion object {
        /**
         * Servers start when the companion object initializes, before any test runs, and every
         * test in the class shares them.
         */
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun buyOpensRechargeSheet() {
        val host = startApp().signUp().untilDialog("Weekend offer").press("Buy").waitUntil("Recharge").waitUntil("Google Play +60%")
        // Back leaves the recharge sheet, and the dialog must show again before its close button
        // is located.
        host.back(); host.waitUntil("Weekend offer").waitFor(1000)
        // The close icon is found by resource name, and its center is used so the tap lands on it
        // wherever the layout puts it.
        val (x, y) = host.centerOf("ic_new_user_reward_close")
        host.tapAt(x, y); host.waitFor(1000)
        // Any text containing the title counts, so a partial match also fails the test.
        assertFalse(host.texts().any { "Weekend offer" in it })
    }
}
