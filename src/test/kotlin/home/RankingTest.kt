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

/** Ranking from the Index tab: charm (broadcasters by income) and rich (users by spending), as the stub ranks them. */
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
        // the podium shows 2nd, 1st, 3rd, each name above its place
        fun places(vararg names: String) = names.map { app.texts().let { t -> t[t.indexOf(it) + 1] } }
        assertEquals(listOf("1", "2", "3"), places("Sofia", "Mia", "Priya"))
        app.tap("Rich")
        app.waitUntil("Sam")
        assertEquals(listOf("1", "2"), places("Sam", "Ada"))
    }
}
