/*
 * Checks the VIP price both on the Me row and on the VIP page, then presses Subscribe. Once the
 * purchase is reported canceled, it reads the one order the stub server holds.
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

/** Me -> VIP: the subscription's price, and Subscribe orders the subscription (left unpaid). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class VipPageTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun subscribeOrdersTheSubscription() {
        val host = startApp().toHome().openMe().waitUntil("VIP \$2.99/month")
        host.press("VIP").waitUntil("Subscribe").waitUntil("\$2.99/month")
        host.press("Subscribe").waitUntil("Purchase canceled")
        // single() fails unless Subscribe made exactly one order.
        val order = synchronized(servers.store) { servers.store.orders.values.single() }
        // Comparing two pairs checks the goods code and the order kind in one assertion: goods
        // vip_month of kind vip.
        assertEquals("vip_month" to "vip", order.goods["code"].asString to order.kind)
    }
}
