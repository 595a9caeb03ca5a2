/*
 * Lets broadcaster 10101 ring a new user whose coins cover only part of her raised rate, answers
 * from the banner, and checks the call outlasts the dial timeout and ends on the recharge offer.
 */
package calls

import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/**
 * Incoming call: an incoming call answered from the banner reaches the in-call page, warns when less than
 * a minute's coins are left and stays on past the 30-second dial timeout; the caller's hang-up ends it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class IncomingCallTest {
    companion object {
        // Mia at 20 coins a minute: the new user's 30 pays for the first minute, leaving 10
        private val servers = StubServers.start(StubServers.loadSeed().apply {
            // Only her seed record changes: the first userId match is edited in place before the
            // servers start.
            getAsJsonArray("users").map { it.asJsonObject }.first { it["userId"].asString == "10101" }.addProperty("unitPrice", 20)
        }).applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun answeredFromBannerStaysInCall() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome()
        mia.call()
        // Ring time, so the wait below is measured from the ring rather than from when the banner
        // showed.
        val rang = System.currentTimeMillis()
        host.waitUntil("20/min Mia").waitFor(1000)
        host.tapAt(306, 84) // the banner's answer button
        host.waitFor(1000); host.grant()
        host.waitUntil("Type here").waitUntil("Not enough coins", 5)
        // Sleeps until 35 seconds after the ring, five past the 30-second timeout; if that moment
        // has passed already, waitFor still runs the main thread once.
        host.waitFor(rang + 35_000 - System.currentTimeMillis())
        host.waitUntil("Type here", 1)
        mia.hangUp()
        host.waitUntil("Recharge to call back") // with 10 coins left the call ends on the recharge offer
    }
}
