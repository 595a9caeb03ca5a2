/*
 * Wraps one shared MediaPlayer that loads audio from a content Uri or an app asset and tells a
 * single registered callback when to show or hide. Callers take the instance from getPlayer(),
 * load a source, then call start(); completion and stop() both call hide(). reset() has to run
 * between sources, because MediaPlayer rejects a second setDataSource.
 */
package audio

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.net.Uri
import com.blankj.utilcode.util.Utils

class AudioPlayer private constructor() {
    
    companion object AppComponents {
        fun getPlayer(): AudioPlayer {
            return SharedHolder.getShared()
        }
    }
    
    /**
     * Builds the single instance when the holder is first used; with the private constructor,
     * getPlayer() is the only way to reach it.
     */
    object SharedHolder {
        private val sharedPlayer: AudioPlayer = AudioPlayer()
        fun getShared(): AudioPlayer = sharedPlayer
    }
    
    // 0: uri, 1: asset
    private var state: Int = 0
    private var player: MediaPlayer = MediaPlayer()
    private var listener: VisibilityCallback? = null
    private var source: String = ""
    
    /**
     * Prepares synchronously on the calling thread but does not begin playback, so start() is
     * still needed. Any failure in setDataSource or prepare is only printed.
     */
    fun playUri(audioUri: Uri, looping: Boolean = false) {
        this.state = 0
        this.source = audioUri.toString()
        try {
            player.setDataSource(Utils.getApp(), audioUri)
            player.prepare()
            player.isLooping = looping
            player.setOnCompletionListener {
                listener?.hide()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }
    
    fun playAsset(assetName: String, looping: Boolean, startOnPrepared: Boolean) {
        this.state = 1
        this.source = assetName
        try {
            val afd: AssetFileDescriptor = Utils.getApp().assets.openFd(assetName)
            player.setDataSource(afd)
            player.prepare()
            player.isLooping = looping
            player.setOnPreparedListener {
                if (startOnPrepared) start()
            }
            player.setOnCompletionListener {
                listener?.hide()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }
    
    val isPlaying: Boolean get() {
        return player.isPlaying
    }
    
    /**
     * Puts the MediaPlayer back in its idle state so that a new data source can be set, and clears
     * the stored source.
     */
    fun reset() {
        this.player.reset()
        this.state = 0
        this.source = ""
    }
    
    fun setListener(listener: VisibilityCallback?) {
        this.listener = listener
    }
    
    fun start() {
        this.player.start()
        this.listener?.show()
    }
    
    /**
     * The isPlaying guard means a paused or idle player is never stopped, and the callback still
     * gets hide().
     */
    fun stop() {
        if (this.player.isPlaying) this.player.stop()
        this.listener?.hide()
    }
}
