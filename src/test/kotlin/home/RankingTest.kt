/*
 * Opens the ranking page and reads the podium's texts for the charm list and then, after switching
 * tabs, the rich list, comparing both with the stub's figures.
 */
package home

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

/** Ranking from the Index tab: charm (broadcasters by income) and rich (users by spending), as the stub ranks and scores them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class RankingTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun bothListsInTheStubsOrder() {
        val app = startApp().toHome()
        app.tap("ranking")
        app.waitUntil("Priya")
        // the podium shows 2nd, 1st, 3rd, each name above its score
        fun podium(first: String, size: Int) = app.texts().filter { it != "OkImage" }.let { t -> t.subList(t.indexOf(first), t.indexOf(first) + size) }
        // Sofia, with 2400, is first in the middle; Mia, with 1200, is second on the left; Priya,
        // with 0, is third.
        assertEquals(listOf("Mia", "1200", "Sofia", "2400", "Priya", "0"), podium("Mia", 6))
        app.tap("Rich")
        app.waitUntil("Sam")
        assertEquals(listOf("Ada", "0", "Sam", "900"), podium("Ada", 4))
    }
}
