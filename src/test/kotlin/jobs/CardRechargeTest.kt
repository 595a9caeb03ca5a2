/*
 * Checks that buying a coin pack by card opens the provider page and credits coins only after the
 * provider's callback. The test buys through the app, reads the single stub order, and asserts the
 * external page's URL and the unchanged coin count. It then posts the paid notice itself and waits
 * for the new balance on screen.
 */
package jobs

import host.coins
import host.press
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** A card order goes out to the provider's page; the provider's callback (the test's call) pays it and rechargeOrderStatus credits it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class CardRechargeTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun providerCallbackCreditsCoins() {
        val host = startApp().toHome().openMe().press("My Coins").waitUntil("Coin Store")
        host.buy("550 \$4.99", "Card").waitFor(3000)
        // `single()` fails unless the purchase created exactly one order.
        val order = synchronized(servers.store) { servers.store.orders.values.single() }
        // The app hands the order to the provider by opening apiUrl/pay/<order number> as an
        // activity.
        host.scenario.onActivity { assertEquals(servers.apiUrl + "/pay/" + order.no, shadowOf(it).nextStartedActivity.dataString) }
        // The coins are unchanged before the callback, which shows that an order alone credits
        // nothing.
        assertEquals(30, servers.coins())
        val call = URL(servers.apiUrl + "/pay/notify").openConnection() as HttpURLConnection
        call.requestMethod = "POST"
        call.doOutput = true
        call.outputStream.use { it.write("""{"orderNo": "${order.no}", "status": "PAID", "amount": 4.99}""".toByteArray()) }
        assertEquals(200, call.responseCode)
        // The screen's balance changes only after the callback.
        host.waitUntil("My Balance 635")
    }
}
