/*
 * With 30 free seconds in the rules, Random Match on the Match tab reaches broadcaster 10101, and
 * the in-call notice counts down from the server's figure.
 */
package home

import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Match tab: a new user's free call is labelled Free, and Random Match reaches a broadcaster who picks up; the in-call page counts down the free seconds the server gives. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class MatchFreeCallTest {
    companion object {
        private val servers = StubServers.start(StubServers.loadSeed().apply { getAsJsonObject("rules").addProperty("freeCallSeconds", 30) })
            .applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun freeCallReachesABroadcaster() {
        val app = startApp().toHome()
        val mia = Broadcaster(servers, 10101).online()
        app.tapAt(180, 750) // the Match tab
        app.waitUntil("Free").tap("Random Match")
        // grant answers the permission prompt the match raises; with no prompt it does nothing.
        app.waitFor(1000); app.grant()
        mia.pickUp()
        app.waitUntil("emoji", 15).waitUntil("you will be charged 60 coins per minute", 5)
        val notice = app.texts().first { "you will be charged" in it }
        // The notice reads After Ns; with 30 free seconds, N above 25 leaves five seconds of
        // countdown between pickup and this read, and fails a count that starts much lower.
        assertTrue(notice, Regex("""After (\d+)s""").find(notice)!!.groupValues[1].toInt() > 25)
    }
}
