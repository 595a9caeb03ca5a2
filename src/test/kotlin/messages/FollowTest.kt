/*
 * Toggles follow state in two places and checks each toggle against the server's follows set for
 * the app's user. The Followed list is opened first, while empty. Mia's detail must then show her
 * country, age, tags and a count, and Follow, Unfollow and Follow are tapped in turn. Back on the
 * Followed list, her row's Unlike and Like undo and redo the follow.
 */
package messages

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
 * User detail shows the broadcaster's profile and follow toggles; the Messages tab's followed list, open
 * before, then lists her, and unfollows and follows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class FollowTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun userDetailFollowTogglesAndFollowedListUnfollowsAndFollows() {
        val host = startApp().toHome()
        host.tapAt(252, 750)
        host.see("Followed").tap("Followed")
        // The list is seen empty before any follow, so the later visit must show a follow made
        // after it was opened.
        host.see("empty")
        host.tapAt(36, 750)
        host.see("Mia").tap("Mia")
        host.see("Coffee and long talks")
        // The text list is the failure message, so a miss prints everything on screen.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("PH", "25", "Sweet", "Funny", "x12")))
        host.tap("Follow")
        host.waitUntil("Unfollow")
        assertEquals(setOf("10101"), servers.me { it.follows.toSet() })
        // A second's wait between taps on the same button, since the app drops clicks within 500
        // ms of the last.
        host.waitFor(1000)
        host.tap("Unfollow")
        host.waitUntil("Follow Follow button")
        assertEquals(emptySet<String>(), servers.me { it.follows.toSet() })
        host.waitFor(1000)
        host.tap("Follow")
        host.see("Unfollow")
        // The follow is left on, so Mia has a row on the Followed list.
        host.tap("back")

        host.see("Popular").tapAt(252, 750)
        host.see("Followed").tap("Followed")
        // On this list the follow toggle reads Unlike and Like.
        host.see("Unlike").tap("Unlike")
        host.waitUntil("Like")
        assertEquals(emptySet<String>(), servers.me { it.follows.toSet() })
        host.waitFor(1000)
        host.tap("Like")
        host.waitUntil("Unlike")
        // Like follows her again, restoring the set the detail screen left.
        assertEquals(setOf("10101"), servers.me { it.follows.toSet() })
    }
}
