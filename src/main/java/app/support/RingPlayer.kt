/*
 * Starts and stops the ring sound; starting runs on the main dispatcher.
 */
package app.support

import audio.AudioPlayer
import app.userinit.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Plays the looping ring sound through the shared AudioPlayer.
 */
object RingPlayer {
    fun startRing() {
        AppScope.scope.launch(Dispatchers.Main) {
            val audio = AudioPlayer.getPlayer()
            if (audio.isPlaying) {
                audio.stop()
            }
            // Any current playback is stopped and the player reset before the asset loads, so
            // repeated starts restart the ring.
            audio.reset()
            audio.playAsset("ring.mp3", true, false)
            audio.start()
        }
    }

    fun stopRing() {
        AudioPlayer.getPlayer().stop()
    }
}
