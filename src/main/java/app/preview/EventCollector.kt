/*
 * Pauses the player when an EVENT_ON_CALL event arrives during playback; other events are ignored.
 */
package app.preview

import app.support.NamedValue
import androidx.media3.exoplayer.ExoPlayer

class EventCollector(private val player: ExoPlayer) {
  suspend operator fun invoke(event: NamedValue) {
    if (event.name == "EVENT_ON_CALL") {
      if (player.isPlaying) {
        player.pause()
      }
    }
  }
}
