/*
 * Mirrors ExoPlayer callbacks into two Compose states: loading follows the player's loading flag
 * and is also cleared once playback is ready, while playing follows isPlaying.
 */
package app.preview

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.common.Player

class PlayerStateListener(private val loading: MutableState<Boolean>, private val playing: MutableState<Boolean>, private val player: ExoPlayer) : Player.Listener {
  override fun onIsLoadingChanged(isLoading: Boolean) {
    loading.value = isLoading
  }

  /**
   * Ready clears loading.
   */
  override fun onPlaybackStateChanged(state: Int) {
    super.onPlaybackStateChanged(state)
    // Only READY and ENDED are handled; buffering and idle leave both states unchanged.
    when (state) {
      Player.STATE_READY -> {
        loading.value = false
      }

      Player.STATE_ENDED -> {
        // 在播放结束时，重置播放位置到起始点
        player.seekTo(0L)
      }
    }
  }

  override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    super.onPlayWhenReadyChanged(playWhenReady, reason)
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    super.onIsPlayingChanged(isPlaying)
    playing.value = isPlaying
  }
}
