package calls

import host.coins
import host.press
import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/**
 * In-call chat and gifts: in a call the broadcaster's chat lines (socket) show at once, each with its own
 * translation as newer lines come in above; the gift she asks for (an IM command message), sent, takes its
 * coins, and another gift sent while its notice shows takes its own.
 */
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
        mia.chat("bien")
        host.waitUntil("good", 5)
        mia.chat("amour")
        host.waitUntil("love", 5)
        assertEquals(listOf("bien", "good"), host.texts().dropWhile { it != "bien" }.take(2))
        mia.askGift("rose")
        val coins = servers.coins()
        host.waitUntil("Mia is asking you for a gift").press("Send").waitFor(600)
        // the gift box: Kiss, sent while the rose's notice still shows
        host.tapAt(276, 734); host.waitFor(600); host.tap("Kiss"); host.waitFor(600); host.tapAt(304, 748); host.waitFor(2000)
        assertEquals(coins - 60, servers.coins())
        assertTrue("Kiss" in host.texts())
    }
}
