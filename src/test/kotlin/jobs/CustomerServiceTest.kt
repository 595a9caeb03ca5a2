/*
 * Walks from Home through the Me tab's Customer Service page to one FAQ question, then taps a link
 * inside the answer by screen position. The test passes once the chat screen shows its Send button
 * and title.
 */
package jobs

import host.press
import host.startApp
import host.toHome
import host.waitUntil
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Me -> Customer Service: a FAQ question is answered, and the answer's link opens the chat with the service account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class CustomerServiceTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun answerLinkOpensServiceChat() {
        val host = startApp().toHome().openMe().press("Customer Service").press("My payment is missing")
        host.waitUntil("Chat with customer service and send your order number.").waitFor(1000)
        // the link "customer service" sits on the answer's first line, right of its avatar (the second one)
        val avatar = host.clickables().filter { it.startsWith("avatar [") }[1]
        // The regex takes the first three numbers after the bracket, drops the first and uses the
        // others as top and right; for "avatar [16,412-56" that gives top 412 and right 56, and
        // the tap lands at (186, 430). The !! throws if the text has no such numbers.
        val (_, top, right) = Regex("""\[(\d+),(\d+)-(\d+)""").find(avatar)!!.destructured
        host.tapAt(right.toInt() + 130, top.toInt() + 18)
        host.waitUntil("Send").waitUntil("Customer Service")
    }
}
