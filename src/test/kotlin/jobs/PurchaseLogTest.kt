/*
 * Signs up, buys the new-user offer from its dialog through Google Play without paying, then reads
 * what the stub server recorded. It checks the single order and the log entries of subtype
 * purchase_detail, whose first data element is one step of the flow.
 */
package jobs

import host.press
import host.startApp
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** The new-user offer bought through Google Play (left unpaid): the order's steps reach the stub's log host. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class PurchaseLogTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun orderStepsReachLogHost() {
        startApp().signUp().untilDialog("Limited Time Special Offer").press("Buy").press("Google Play").press("Confirm").waitFor(4000)
        // single() fails if the flow made no order or more than one. Both store reads hold the
        // store's lock.
        val order = synchronized(servers.store) { servers.store.orders.values.single() }
        val steps = synchronized(servers.store) { servers.store.logs.map { it.asJsonObject } }.filter { it["subtype"].asString == "purchase_detail" }
            .map { it["data"].asJsonArray[0].asJsonObject }
        // The four steps must arrive in this order and no others.
        assertEquals(listOf("create_order", "create_order_resp", "launch_pay", "launch_pay_resp"), steps.map { it["event"].asString })
        // create_order is logged with an empty orderId. The three later steps carry the order's
        // number.
        assertEquals(listOf("", order.no, order.no, order.no), steps.map { it["orderId"].asString })
        // One shared uuid ties all four steps to the same attempt.
        assertEquals(1, steps.map { it["uuid"] }.distinct().size)
    }
}
