/*
 * After a paid call is hung up, walks the rating flow: agrees to rate, taps four tags, expects the
 * limit message, submits with Next and reads the stub's tally.
 */
package calls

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

/** Post-call evaluation: after a call, "Rate this call" leads to the tags: a fourth is refused, three are submitted; then the five-star praise. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class PostCallEvaluationTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun fourthTagRefusedThreeSubmitted() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome().buyCoins(servers).callMia(mia)
        host.press("close").press("Confirm").press("agree")
        // Tapped in this order, so Good voice is the one refused.
        listOf("Beautiful", "Funny", "Patient", "Good voice").forEach { host.press(it) }
        host.waitUntil("You have selected too many tags", 3)
        host.press("Next").waitUntil("Thanks for your rating").waitUntil("Rate Us 5 Stars")
        // Copied under the store's lock; each submitted tag counts once and Good voice must be
        // absent, which the map equality checks.
        val tags = synchronized(servers.store) { servers.store.users["10101"]!!.evalTags.toMap() }
        assertEquals(mapOf("Beautiful" to 1, "Funny" to 1, "Patient" to 1), tags)
    }
}
