package calls

import host.Broadcaster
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

/** Incoming call: an incoming call answered from the banner reaches the in-call page; the caller's hang-up ends it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class IncomingCallTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun answeredFromBannerReachesInCallPage() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome().buyCoins(servers)
        mia.call()
        host.waitUntil("60/min Mia").waitFor(1000)
        host.tapAt(306, 84) // the banner's answer button
        host.waitFor(1000); host.grant()
        host.waitUntil("Type here")
        mia.hangUp()
        host.waitUntil("Rate this call")
    }
}
