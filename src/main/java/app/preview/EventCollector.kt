package app.preview

import app.support.NamedValue
import playback.ExoPlayerHolder

class EventCollector(private val player: ExoPlayerHolder) {
  suspend operator fun invoke(event: NamedValue) {
    // Pauses playback when an incoming-call event arrives. Other events are ignored.
    if (event.name == "EVENT_ON_CALL") {
      if (player.isPlaying) {
        player.pause()
      }
    }
  }
}
