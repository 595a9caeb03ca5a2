/*
 * Seeds twenty extra Popular broadcasters, then checks that a sub-tag and regions change who the
 * wall shows, and that scrolling the PH wall after a Stories visit brings up the last seeded card.
 */
package home

import host.startApp
import host.toHome
import host.waitUntil
import com.google.gson.JsonArray
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/**
 * Index tab: the wall of the chosen tag and sub-tag lists the stub's broadcasters; a region narrows the
 * default wall; scrolling loads its next page, Stories opened or not.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class IndexWallTest {
    companion object {
        // B104-B123 on the Popular wall in PH, the last two with a video (so Stories lists them too)
        private val servers = StubServers.start(StubServers.loadSeed().apply {
            val users = getAsJsonArray("users")
            val mia = users.map { it.asJsonObject }.first { it["nickname"].asString == "Mia" }
            // 104..123 gives 20 copies of Mia, userIds 10104 to 10123, each with its own deviceId
            // and name.
            for (n in 104..123) users.add(mia.deepCopy().apply {
                addProperty("userId", "10$n"); addProperty("deviceId", "anchor-10$n"); addProperty("nickname", "B$n")
                add("wallTags", JsonArray().apply { add("Popular") })
                // Only B122 and B123 keep Mia's media.
                if (n < 122) remove("media")
            })
        }).applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun subTagAndRegionChooseTheWall() {
        val app = startApp().toHome()
        // Names come back in this list's order, not in screen order, so each assert compares
        // against a fixed order.
        fun shown() = listOf("Mia", "Sofia", "Priya").filter { name -> app.texts().any { name in it } }
        assertEquals(listOf("Mia", "Sofia"), shown())
        app.tap("Chat"); app.waitFor(3000)
        assertEquals(listOf("Mia"), shown())
        app.tap("All"); app.waitFor(2000)
        app.tap("CO"); app.waitFor(3000)
        assertEquals(listOf("Sofia"), shown())
        app.tapAt(108, 750) // Stories, then back to the wall
        app.waitUntil("Stories").waitFor(2000)
        app.tapAt(36, 750); app.waitFor(2000)
        app.tap("PH"); app.waitFor(3000)
        // the first page is Mia and B104-B122; B123 comes on the next
        repeat(15) { if (app.texts().none { "B123" in it }) { app.drag(180, 650, 180, 150); app.waitFor(1000) } }
        // Allows one second, so a scroll that never reached B123 fails here.
        app.waitUntil("B123", 1)
    }
}
