/*
 * Blocks the broadcaster Mia from her detail screen and checks that the server's block list for
 * the app's user holds her id. It then unblocks her from the Blocked List, where the empty-state
 * label and an empty server set must follow.
 */
package messages

import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Block from user detail; the block list (Me tab) shows the broadcaster, and unblocking removes her. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class BlockListTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun blocksFromUserDetailAndUnblocksFromTheList() {
        val host = startApp().toHome()
        host.tap("Mia")
        host.see("Coffee and long talks").tap("Detail report button.")
        host.see("Cancel").tap("Block")
        host.see("Blocked successfully")
        // 10101 is the id of the user shown as Mia. servers.me reads the newest ordinary user
        // under the store's lock.
        assertEquals(setOf("10101"), servers.me { it.blocks.toSet() })
        host.tap("back")

        host.see("Popular").tapAt(324, 750)
        host.see("Blocked List").tap("Blocked List")
        host.see("Mia 25 PH").tap("Unblock")
        host.waitUntil("No data")
        // The No data label alone does not prove her row is gone, so every text is checked as
        // well.
        assertFalse(host.texts().any { it.startsWith("Mia") })
        // Unblocking must also clear the server's set, not just the screen.
        assertEquals(emptySet<String>(), servers.me { it.blocks.toSet() })
    }
}
