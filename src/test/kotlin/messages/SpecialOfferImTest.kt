/*
 * On the Messages tab, pushes an IM with contentType special_offer from id 10000, and the Flash
 * offer dialog must appear; the test closes it by its close image. A normal text from Sofia
 * follows, so the list has a row to show. Sofia's must be the only conversation.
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

/** An IM special_offer message (from the service account) refreshes the offer shown and leaves no conversation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class SpecialOfferImTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun specialOfferMessageRefreshesTheOfferAndLeavesNoConversation() {
        val host = startApp().toHome()
        host.tapAt(252, 750)
        host.waitUntil("Followed")
        // extra is a JSON string nested in the content, naming the invitation act-2.
        Broadcaster(servers, 10000).im("LC:NoneFlagMsg", """{"content":"offer","contentType":"special_offer","extra":"{\"invitationId\":\"act-2\"}"}""")
        host.see("Flash offer").tap("ic_new_user_reward_close")
        Broadcaster(servers, 10102).im("RC:TxtMsg", """{"content":"Hi from Sofia"}""")
        host.waitUntil("Hi from Sofia").waitFor(1000)
        // Rows are picked by a date followed by a space, and each row's name is its text before
        // the first space. A row for the offer's sender would add a second name.
        assertEquals(listOf("Sofia"), host.texts().filter { Regex(""" \d{4}-\d\d-\d\d """).containsMatchIn(it) }.map { it.substringBefore(' ') })
    }
}
