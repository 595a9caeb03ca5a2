/*
 * Opens Mia's profile until the call trigger appears, buys coins from the sheet its Accept opens,
 * and accepts again to start a call she picks up.
 */
package calls

import host.press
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
 * Call trigger: on a broadcaster's profile a user who never recharged gets the call trigger (70 %, so the
 * profile is opened again until it comes); Accept wants coins, bought from the sheet it opens; Accept
 * then starts the call, which the broadcaster picks up.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class TriggerCallTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun acceptStartsTheCall() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome()
        // At 70 % per opening, eight misses in a row happen with chance 0.3^8, about 0.00007;
        // after eight misses the press below fails on the wall.
        for (i in 1..8) {
            host.press("Mia").waitFor(8000)
            if (host.texts().any { "Accept (" in it }) break
            host.back()
        }
        host.press("Accept (").waitFor(1000); host.grant()
        host.press("550 \$4.99").press("Card").press("Confirm").waitFor(2000)
        servers.providerPays()
        // The same Accept, now with 635 coins, starts the call.
        host.waitUntil("My Balance 635").press("Accept (")
        mia.pickUp()
        host.waitUntil("Type here")
    }
}
