package app.support

import app.media.SoundPlayer
import app.scope.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Plays the looping ring sound through the shared SoundPlayer.
 */
object RingPlayer {
    fun startRing() {
        // Playback runs on the main dispatcher. Any sound already playing is stopped first so that
        // the ring starts from a freshly prepared state.
        AppScope.scope.launch(Dispatchers.Main) {
            val audio = SoundPlayer.instance
            if (audio.isPlaying()) {
                audio.stop()
            }
            audio.prepare()
            audio.play("ring.mp3", true, false)
            audio.start()
        }
    }

    fun stopRing() {
        SoundPlayer.instance.stop()
    }
}
