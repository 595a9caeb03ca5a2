/*
 * Checks the coin store's contents for a new user after opening it from Me. It waits for the last
 * pack, then asserts the balance, the banner and three packs.
 */
package jobs

import host.press
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Me -> the coin card -> the coin store: the balance, the store's banner and the stub's packs. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class CoinStoreTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun showsBalanceBannerAndPacks() {
        // Waiting for the 1200 pack makes sure the pack list has loaded before the texts are read.
        val host = startApp().toHome().openMe().press("My Coins").waitUntil("Coin Store").waitUntil("1200 \$9.99")
        val shown = host.texts()
        // The balance must show as the whole text 30, and OkImage must show as a whole text.
        assertTrue(shown.toString(), "30" in shown && "OkImage" in shown)
        // Pack labels are matched by prefix, since each control's text may continue after the
        // price.
        for (pack in listOf("100 \$0.99", "550 \$4.99", "100 \$2.99/month")) assertTrue(pack, shown.any { it.startsWith(pack) })
    }
}
