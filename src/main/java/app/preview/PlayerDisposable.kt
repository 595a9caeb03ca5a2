package app.preview

import androidx.compose.runtime.DisposableEffectResult
import app.support.AppLogger
import playback.ExoPlayerHolder

class PlayerDisposable(private val player: ExoPlayerHolder, private val listener: PlayerStateListener) : DisposableEffectResult {
  /**
   * The listener is detached before release, so it gets no callbacks from a player being torn
   * down.
   */
  override fun dispose() {
    AppLogger.instance.e("exoPlayer onDispose")
    player.removeListener(listener)

    player.release()
  }
}
