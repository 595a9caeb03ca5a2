/*
 * Shared steps for the call tests: pay for coins through the stub's provider callback, then place
 * a call that the stub broadcaster answers, each step waiting for the screen it ends on.
 */
package calls

import host.AppHost
import host.Broadcaster
import host.closeDialogs
import host.press
import host.waitUntil
import stubserver.StubServers
import java.net.HttpURLConnection
import java.net.URL

/** The payment provider's callback for the newest unpaid order: what the provider sends once the user has paid. */
fun StubServers.providerPays() {
    // Read under the store's lock, as the stub server's threads change it; last throws when every
    // order is already paid.
    val o = synchronized(store) { store.orders.values.last { !it.paid } }
    val c = URL("$apiUrl/pay/notify").openConnection() as HttpURLConnection
    c.requestMethod = "POST"; c.doOutput = true
    c.outputStream.use { it.write("""{"orderNo": "${o.no}", "status": "PAID", "amount": ${o.goods["price"]}}""".toByteArray()) }
    check(c.responseCode == 200)
}

/** Buys 550 coins by card in the coin store (Me tab), paid by the provider's callback; back on the Index tab. */
fun AppHost.buyCoins(servers: StubServers): AppHost {
    tapAt(324, 750)
    // The two-second wait after Confirm lets the unpaid order reach the store before providerPays
    // looks for it.
    press("My Coins").press("550 \$4.99").press("Card").press("Confirm").waitFor(2000)
    servers.providerPays()
    waitUntil("My Balance 635").back()
    waitFor(1000); back(); closeDialogs(); tapAt(36, 750)
    return waitUntil("Online Mia")
}

/** Calls Mia from the wall, she picks up: the in-call page. */
fun AppHost.callMia(mia: Broadcaster): AppHost {
    press("call").waitFor(1000); grant()
    waitUntil("Hang up"); mia.pickUp()
    return waitUntil("Type here")
}
