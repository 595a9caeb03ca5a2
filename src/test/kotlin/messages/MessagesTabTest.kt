/*
 * Has Broadcaster push five IM messages of different types from three ids, then reads the
 * conversation rows through rows(). rows() keeps only texts that hold a time and deletes that time
 * with its leading space, leaving name, preview and unread count as one string. Opening Mia's
 * chat, pinning with Top, unpinning with UnTop and Remove each change the list. Every change is
 * checked after a one-second wait.
 */
package messages

import host.Broadcaster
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

/** Messages tab: rows newest first with a preview by message type and unread counts; a command message adds none; opening clears; pin moves up, unpin back; remove drops the row. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class MessagesTabTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun listsConversationsNewestFirstClearsOnOpenPinsAndUnpins() {
        val host = startApp().toHome()
        host.tapAt(252, 750)
        host.waitUntil("Followed")
        Broadcaster(servers, 10102).im("RC:TxtMsg", """{"content":"Hi from Sofia"}""")
        // Each push is awaited before the next, so arrival order is fixed.
        host.waitUntil("Hi from Sofia")
        Broadcaster(servers, 10103).im("RC:ImgMsg", """{"imageUri":"http://127.0.0.1:1/p.jpg"}""")
        host.waitUntil("[Image]")
        Broadcaster(servers, 10101).im("RC:HQVCMsg", """{"remoteUrl":"http://127.0.0.1:1/v.aac","duration":7}""")
        host.waitUntil("[Voice]")
        Broadcaster(servers, 10101).im("LC:SingleJsonMsg", """{"content":"{\"giftCode\":\"rose\"}","contentType":"gift"}""")
        // Mia's count reaches 2 because her voice message and gift both count, and the preview
        // shows the later one.
        host.waitUntil("[Gift] 2")
        // A command message from 10103, Priya's id, must change neither her preview nor her count
        // of 1.
        Broadcaster(servers, 10103).im("RC:CmdMsg", """{"name":"cmd","data":"{\"command\":\"onDev\"}"}""")
        host.waitFor(2000)
        // Newest first: Mia's gift came last, then Priya's image, then Sofia's text.
        assertEquals(listOf("Mia [Gift] 2", "Priya [Image] 1", "Sofia Hi from Sofia 1"), rows(host))

        host.tap("Mia")
        host.see("I sent you a").tap("back")
        host.waitUntil("Followed").waitFor(1000)
        // Opening the chat clears Mia's count but keeps her preview.
        assertEquals(listOf("Mia [Gift]", "Priya [Image] 1", "Sofia Hi from Sofia 1"), rows(host))

        host.longPress("Sofia")
        host.see("Top").tap("Top")
        host.waitFor(1000)
        // Top puts Sofia above the newer rows.
        assertEquals(listOf("Sofia Hi from Sofia 1", "Mia [Gift]", "Priya [Image] 1"), rows(host))

        host.longPress("Sofia")
        host.see("UnTop").tap("UnTop")
        host.waitFor(1000)
        // UnTop returns her to time order.
        assertEquals(listOf("Mia [Gift]", "Priya [Image] 1", "Sofia Hi from Sofia 1"), rows(host))

        host.longPress("Sofia")
        host.see("Remove").tap("Remove")
        host.waitFor(1000)
        // Remove drops Sofia's row and leaves the others in place.
        assertEquals(listOf("Mia [Gift]", "Priya [Image] 1"), rows(host))
    }

    /** Each row's name, preview and count, without its time. */
    private fun rows(host: host.AppHost) = host.texts().filter { Regex(""" \d{4}-\d\d-\d\d \d\d:\d\d""").containsMatchIn(it) }
        .map { it.replace(Regex(""" \d{4}-\d\d-\d\d \d\d:\d\d"""), "") }
}
