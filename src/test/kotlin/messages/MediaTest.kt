/*
 * Opens Mia's detail screen and taps her photo into the preview. It screenshots the preview and
 * tests one pixel's colour. It then goes back, opens her video and checks that it is playing, and
 * a tap on the player must bring up the play control.
 */
package messages

import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers
import java.io.File
import javax.imageio.ImageIO

/** From user detail: the photo opens in the image preview and is drawn; the video opens in the player and plays (a tap pauses it). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class MediaTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun imagePreviewAndVideoPlayerOpenFromUserDetail() {
        val host = startApp().toHome()
        host.tap("Mia")
        host.see("Coffee and long talks").tap("user_background_url")
        host.waitUntil("1/1").waitFor(2000)
        // The screenshot goes to a temp PNG, which ImageIO reads back as RGB.
        val shot = File.createTempFile("preview", ".png").also { host.screenshot(it) }
        val rgb = ImageIO.read(shot).getRGB(180, 390)
        // the stub's seed photo: a solid 0x9C27B0 square (a JPEG, so within a few levels)
        assertTrue(Integer.toHexString(rgb), listOf(16, 8, 0).zip(listOf(0x9C, 0x27, 0xB0)).all { (s, c) -> Math.abs((rgb shr s and 0xFF) - c) < 8 })
        host.back()

        host.see("Coffee and long talks")
        host.touch("Cover of video.")
        host.waitUntil("close").waitFor(3000)
        // A play control at this point would mean the video never started or has stopped.
        assertFalse("still loading or stopped", "play" in host.texts())
        host.tapAt(180, 400)
        // Up to five seconds for the paused player to show play.
        host.waitUntil("play", 5)
    }
}
