/*
 * Gets a paid call connected, then plays the broadcaster's phone with a second RTC engine that
 * joins the call's channel and leaves it; the app must end the call on its own.
 */
package calls

import host.Broadcaster
import host.startApp
import host.toHome
import host.waitUntil
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import org.junit.AfterClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import stubserver.StubServers

/** Outgoing call: the broadcaster's phone dropping out of the call's video channel ends the call. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class PeerLeftCallTest {
    companion object {
        private val servers = StubServers.start().applySystemProperties()
        @AfterClass @JvmStatic fun stop() = servers.stop()
    }

    @Test
    fun broadcasterLeavingTheChannelEndsTheCall() {
        val mia = Broadcaster(servers, 10101).online()
        val host = startApp().toHome().buyCoins(servers).callMia(mia)
        val miaPhone = RtcEngine.create(null, null, object : IRtcEngineEventHandler() {})!!
        // The channel name is the newest in the stub store, read under its lock; she joins under
        // her userId 10101.
        miaPhone.joinChannelWithUserAccount(null, synchronized(servers.store) { servers.store.channels.values.last().name }, "10101")
        // Gives the app time to see her join before she leaves.
        host.waitFor(2000)
        miaPhone.leaveChannel()
        host.waitUntil("Rate this call", 10)
    }
}
