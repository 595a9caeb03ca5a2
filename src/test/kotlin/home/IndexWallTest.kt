package home

import host.startApp
import host.toHome
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Index tab: the wall of the chosen tag and sub-tag lists the stub's broadcasters; a region narrows the default wall. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class IndexWallTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun subTagAndRegionChooseTheWall() {
        val app = startApp().toHome()
        fun shown() = listOf("Mia", "Sofia", "Priya").filter { name -> app.texts().any { name in it } }
        assertEquals(listOf("Mia", "Sofia"), shown())
        app.tap("Chat"); app.waitFor(3000)
        assertEquals(listOf("Mia"), shown())
        app.tap("All"); app.waitFor(2000)
        app.tap("CO"); app.waitFor(3000)
        assertEquals(listOf("Sofia"), shown())
    }
}
