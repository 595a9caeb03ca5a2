/*
 * Opens the coin store from the Me tab and buys the same 100-coin pack twice through Google Play,
 * comparing the balance on the stub server after each attempt. The first attempt has no payment
 * prepared and must end canceled. BillingStandIn.payNext() before the second attempt lets it
 * complete.
 */
package jobs

import com.android.billingclient.api.BillingStandIn
import host.coins
import host.press
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** A Google Play recharge in the coin store: unpaid it leaves the balance; paid (the test's call) it is verified, consumed and credited. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class GooglePlayRechargeTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun paidRechargeCreditsAndConsumes() {
        val host = startApp().toHome().openMe().press("My Coins").waitUntil("Coin Store")
        host.buy("100 \$0.99", "Google Play").waitUntil("Purchase canceled")
        // 30 is the starting balance, so the canceled attempt credited nothing.
        assertEquals(30, servers.coins())
        BillingStandIn.payNext()
        host.buy("100 \$0.99", "Google Play").waitUntil("My Balance 130")
        // 130 = 30 + the pack's 100 coins. The server has to agree with the balance the screen
        // showed.
        assertEquals(130, servers.coins())
        // An empty list means the paid purchase was consumed after crediting.
        assertTrue(BillingStandIn.purchases().isEmpty())
    }
}
