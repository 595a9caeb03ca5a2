/*
 * Ends the player with its Compose effect: it logs, detaches the state listener from the player,
 * then releases the player.
 */
package app.preview

import androidx.compose.runtime.DisposableEffectResult
import app.support.AppLogger
import androidx.media3.exoplayer.ExoPlayer

class PlayerDisposable(private val player: ExoPlayer, private val listener: PlayerStateListener) : DisposableEffectResult {
  override fun dispose() {
    AppLogger.error("exoPlayer onDispose")
    player.removeListener(listener)

    player.release()
  }
}
