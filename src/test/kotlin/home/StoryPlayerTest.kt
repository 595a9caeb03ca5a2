/*
 * Opens Sofia's story from the Stories grid, taps the like icon on the visible page by its bounds,
 * and checks the count and the stub's follow list.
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

/** The story player opens at the tapped story, and its like (a follow) adds one to the count. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class StoryPlayerTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun likeOnTheTappedStory() {
        val app = startApp().toHome()
        app.tapAt(108, 750) // the Stories tab
        app.waitUntil("Stories").waitFor(2000)
        app.tap("Sofia")
        app.waitUntil("@Sofia")
        // the page on screen is the one whose controls have a size; the neighbour page is laid out empty
        fun onScreen(label: String) = app.clickables().first { it.startsWith("$label [") && !it.endsWith("[0,0-0,0]") }
        // Bounds come as [left,top-right,bottom]; for [20,600-60,640] the tap lands at (40, 620).
        val (l, t, r, b) = Regex("""\[(\d+),(\d+)-(\d+),(\d+)]""").find(onScreen("like"))!!.destructured
        app.tapAt((l.toInt() + r.toInt()) / 2, (t.toInt() + b.toInt()) / 2)
        app.waitUntil("1")
        // The stub user Ada now follows exactly 10102, the story's broadcaster.
        assertEquals(setOf("10102"), servers.store.users.values.first { it.nickname == "Ada" }.follows)
    }
}
