/*
 * Drives a paid call with broadcaster 10101, then checks two things she sends during it: a chat
 * line, shown first in her words and then translated, and a gift request whose Send deducts coins.
 */
package calls

import host.coins
import host.press
import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** In-call chat and gifts: in a call the broadcaster's chat line (socket) shows at once, translated; the gift she asks for (an IM command message), sent, takes its coins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class InCallChatGiftTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun chatShowsAndAskedGiftTakesCoins() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome().buyCoins(servers).callMia(mia)
        mia.chat("bonjour merci")
        host.waitUntil("bonjour merci", 3).waitUntil("hello thanks", 5)
        mia.askGift("rose")
        // The balance is read after the request and before Send, so the assertion below sees only
        // what sending changed: 10 coins for the rose.
        val coins = servers.coins()
        host.waitUntil("Mia is asking you for a gift").press("Send").waitFor(3000)
        assertEquals(coins - 10, servers.coins())
    }
}
