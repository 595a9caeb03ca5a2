/*
 * Registers as Ada, opens the Me tab and then the profile editor by tapping the name. A photo is
 * added through the picker and must be stored on the server under user/. An empty nickname must
 * keep the editor open. Finally Zoe is saved with an about text that is first capped, then
 * replaced.
 */
package start

import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Edit adds a picked photo, refuses an empty nickname, caps the about text at 300 and saves a new nickname and about text. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class EditProfileTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun addsPhotoAndSavesNicknameAndAbout() {
        val host = startApp().toHome("Ada")
        host.tapBox("(no text)", -1)
        host.waitUntil("My Coins")
        host.waitFor(1000)
        host.tap("Ada")
        host.waitUntil("Submit")
        host.waitFor(1000)
        host.tap("splash")
        host.pickPng()
        host.waitUntil("Delete")
        val photo = servers.user().media.single().mediaPath
        // The path must start with user/ and be among the store's files, so the upload and the
        // media record agree.
        assertTrue(photo, photo.startsWith("user/") && photo in servers.store.files)
        host.waitFor(1000)
        host.type("")
        host.tap("Submit")
        host.waitFor(2000)
        // Submit still on screen means the empty nickname was refused.
        assertTrue("Submit" in host.texts())
        host.type("Zoe")
        // 301 letters typed into the field hinted Type here; the 300/300 counter shows one was
        // dropped.
        host.type("A".repeat(301), "Type here")
        host.waitUntil("300/300")
        // The about field is now found by its content, which begins with AAAA.
        host.type("I like jazz.", "AAAA")
        host.waitFor(1000)
        host.tap("Submit")
        host.waitUntil("My Coins")
        // Looking the user up by the new nickname confirms that both fields were saved.
        assertEquals("I like jazz.", servers.user("Zoe").about)
    }
}
