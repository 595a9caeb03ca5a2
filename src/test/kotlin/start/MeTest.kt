/*
 * Registers as Ada, opens the Me tab and checks its texts against the stub server's user. The age
 * computed from the stored birthday must appear after the name, and the coin row must read 30. A
 * PNG picked through the avatar is then uploaded, and the server must hold it as the user's
 * avatar.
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
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.Period

/** The Me tab shows the registered name, the age from the birthday and the coins (the register reward); a picked avatar is uploaded and set. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class MeTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun showsNameAgeCoinsAndChangesAvatar() {
        val host = startApp().toHome("Ada")
        host.tapBox("(no text)", -1)
        host.waitUntil("My Coins")
        // Period.between counts whole years only, so the day before a birthday still gives the
        // earlier age.
        val age = Period.between(LocalDate.parse(servers.user().birthday), LocalDate.now()).years
        val texts = host.texts()
        // Spaces on both sides keep, for example, age 2 from matching inside 25.
        assertTrue(texts.toString(), texts.any { it.startsWith("Ada ") && " $age " in it })
        assertTrue(texts.toString(), texts.any { it.startsWith("My Coins 30 ") })
        assertTrue(texts.toString(), texts.any { "VIP item. Go to VIP item Page." in it }) // a row's descriptions name it

        host.tap("Avatar")
        host.pickPng()
        host.waitFor(3000)
        val avatar = servers.user().avatar
        // The avatar must be under user/ and among the store's files, so it was both uploaded and
        // set.
        assertTrue(avatar, avatar.startsWith("user/") && avatar in servers.store.files)
        // The change must also report Success as a toast.
        assertTrue("Success" in host.toasts())
    }
}
