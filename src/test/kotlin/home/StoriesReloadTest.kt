/*
 * Opens Stories, checks that Priya is absent, gives her a video in the stub store, then pulls the
 * grid down and waits up to 10 s for her card.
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
import stubserver.Media
import stubserver.StubServers

/** Stories lists the broadcasters with a video; pulling the grid down asks for page 1 again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class StoriesReloadTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun pullReloadsTheFirstPage() {
        val app = startApp().toHome()
        app.tapAt(108, 750) // the Stories tab
        app.waitUntil("Stories").waitFor(2000)
        assertEquals(listOf("Mia", "Sofia"), listOf("Mia", "Sofia", "Priya").filter { n -> app.texts().any { n in it } })
        // Priya posts a video on the server: only a new first page has her
        servers.store.users.getValue("10103").media.add(Media("m9", "video", "seed/10102/v1.mp4"))
        // A 450 px downward drag from near the top of the grid is the pull.
        app.drag(180, 150, 180, 600)
        app.waitUntil("Priya", 10)
    }
}
