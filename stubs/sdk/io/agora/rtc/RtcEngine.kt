// Stand-in for the Agora RTC SDK 3.x engine (io.agora.rtc.RtcEngine): its native engine can't load here; joins are kept in memory and the
// callbacks fired, a join's from the engine's own thread once it has "connected" (half a second), as the real engine reports it.
package io.agora.rtc

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import io.agora.rtc.internal.LastmileProbeConfig
import io.agora.rtc.video.CameraCapturerConfiguration
import io.agora.rtc.video.VideoCanvas
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class RtcEngine private constructor(val appId: String?, private val handler: IRtcEngineEventHandler) {
    @Volatile private var channel: String? = null
    @Volatile private var joins = 0
    private var uid = 0
    private var peerUid = 0
    var previewing = false; private set
    var videoEnabled = false; private set
    var channelProfile = 0; private set
    var frontCamera = true; private set
    var localCanvas: VideoCanvas? = null; private set
    val remoteCanvases = mutableMapOf<Int, VideoCanvas>()

    fun setCameraCapturerConfiguration(config: CameraCapturerConfiguration): Int {
        frontCamera = config.cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT; return 0
    }
    fun enableVideo(): Int { videoEnabled = true; return 0 }
    fun startPreview(): Int { previewing = true; return 0 }
    fun setChannelProfile(profile: Int): Int { channelProfile = profile; return 0 }
    fun switchCamera(): Int { frontCamera = !frontCamera; return 0 }
    var localAudioMuted = false; private set
    fun muteLocalAudioStream(muted: Boolean): Int { localAudioMuted = muted; return 0 }
    fun setupLocalVideo(canvas: VideoCanvas): Int { localCanvas = canvas; return 0 }
    fun setupRemoteVideo(canvas: VideoCanvas): Int { remoteCanvases[canvas.uid] = canvas; return 0 }
    var probeConfig: LastmileProbeConfig? = null; private set
    fun startLastmileProbeTest(config: LastmileProbeConfig): Int { probeConfig = config; return 0 }

    /**
     * Joins [channelName] and returns at once; as the real engine does once it has connected, its own callback thread then
     * fires onJoinChannelSuccess, then onUserJoined for each party already there (a lone join gets the far party simulated).
     */
    fun joinChannelWithUserAccount(token: String?, channelName: String, userAccount: String): Int {
        if (channel != null) return -17
        channel = channelName
        // A positive numeric account becomes the uid, and any other account gets a counter value
        // from 1001 up. The Agora engine assigns the uid itself.
        uid = userAccount.toIntOrNull()?.takeIf { it > 0 } ?: nextUid()
        val join = ++joins
        callbackThread.schedule({
            if (join != joins || channel != channelName) return@schedule
            val others = synchronized(channels) { channels.getOrPut(channelName) { mutableListOf() }.also { it.add(this) }.filter { it !== this } }
            handler.onJoinChannelSuccess(channelName, uid, 0)
            if (others.isEmpty()) { peerUid = nextUid(); handler.onUserJoined(peerUid, 0) }
            others.forEach { it.handler.onUserJoined(uid, 0); handler.onUserJoined(it.uid, 0) }
        }, CONNECT_MILLIS, TimeUnit.MILLISECONDS)
        return 0
    }

    /** Leaves the channel: this engine goes offline for the parties still there; as with the real engine, the leaving one hears no one go offline. */
    fun leaveChannel(): Int {
        val name = channel ?: return 0
        val others = synchronized(channels) { channels[name]?.also { it.remove(this); if (it.isEmpty()) channels.remove(name) }.orEmpty().toList() }
        others.forEach { it.handler.onUserOffline(uid, USER_OFFLINE_QUIT) }
        // No leave callback reaches this engine's own handler, where Agora fires onLeaveChannel.
        channel = null; peerUid = 0; previewing = false
        return 0
    }

    companion object {
        const val USER_OFFLINE_QUIT = 0
        /** The time the engine takes to connect to its servers before it reports the join. */
        private const val CONNECT_MILLIS = 500L
        private val callbackThread = Executors.newSingleThreadScheduledExecutor { Thread(it, "rtc-callbacks").apply { isDaemon = true } }
        private val channels = mutableMapOf<String, MutableList<RtcEngine>>()
        private var lastUid = 1000
        @Synchronized private fun nextUid() = ++lastUid

        /**
         * Never fails and needs no valid appId, while Agora's create throws when the native engine
         * cannot start.
         */
        @JvmStatic fun create(context: Context?, appId: String?, handler: IRtcEngineEventHandler): RtcEngine? = RtcEngine(appId, handler)
        @JvmStatic fun CreateTextureView(context: Context): TextureView = TextureView(context)
        @JvmStatic fun CreateRendererView(context: Context): SurfaceView = SurfaceView(context)
    }
}
