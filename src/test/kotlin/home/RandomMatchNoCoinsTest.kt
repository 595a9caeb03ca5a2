/*
 * Sets newUserFreeCalls to 0, so the Match tab shows the per-minute price instead of Free, then
 * waits up to 15 s after Random Match for Get Coins.
 */
package home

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

/** Random Match with no free call and the 30 register coins (a match costs 60): a teaser, then the get-coins dialog. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RandomMatchNoCoinsTest {
    companion object {
        private val servers = StubServers.start(StubServers.loadSeed().apply { getAsJsonObject("rules").addProperty("newUserFreeCalls", 0) })
            .applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun endsInGetCoins() {
        val app = startApp().toHome()
        app.tapAt(180, 750) // the Match tab
        app.waitUntil("60 coins/min").tap("Random Match")
        // The second's wait lets the permission prompt appear before grant answers it.
        app.waitFor(1000); app.grant()
        app.waitUntil("Get Coins", 15)
    }
}
