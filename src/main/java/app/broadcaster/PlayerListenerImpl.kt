/*
 * Copies ExoPlayer callbacks into Compose states. The playing flag goes to one state and is logged
 * with this player's index. Loading changes and the buffering playback state (STATE_BUFFERING is
 * 2) both write userPausedState, so whichever event came last sets it.
 */
package app.broadcaster

import androidx.compose.runtime.MutableState

import app.support.AppLogger

import com.google.android.exoplayer2.Player

class PlayerListenerImpl(
    private val userPausedState: MutableState<Boolean>,
    private val index: Int,
    private val isPlayingState: MutableState<Boolean>
) : Player.Listener {
    override fun onIsLoadingChanged(isLoading: Boolean) {
        userPausedState.value = isLoading
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        userPausedState.value = state == 2
    }

    /**
     * Only calls the default, so play-when-ready changes update no state.
     */
    override fun onPlayWhenReadyChanged(enabled: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(enabled, reason)
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        isPlayingState.value = isPlaying
        AppLogger.error("VideoPlayer Index " + index + ", isPlaying: " + isPlayingState.value)
    }
}
