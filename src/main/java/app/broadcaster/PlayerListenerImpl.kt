package app.broadcaster

import androidx.compose.runtime.MutableState

import app.support.AppLogger

import f4.w1_2

class PlayerListenerImpl(
    private val userPausedState: MutableState<Boolean>,
    private val index: Int,
    private val isPlayingState: MutableState<Boolean>
) : w1_2.e_2 {
    override fun e(isLoading: Boolean) {
        AnchorVideoPlayerPage.setUserPausedValue(userPausedState, isLoading)
    }

    /**
     * State 2 is taken as the paused-for-user signal; any other state clears it.
     */
    override fun g(state: Int) {
        super.g(state)
        AnchorVideoPlayerPage.setUserPausedValue(userPausedState, state == 2)
    }

    override fun s(enabled: Boolean, reason: Int) {
        super.s(enabled, reason)
    }

    /**
     * Copies playing state into the controls flag and logs it with the page index.
     */
    override fun y(isPlaying: Boolean) {
        super.y(isPlaying)
        AnchorVideoPlayerPage.setControlsVisibleValue(isPlayingState, isPlaying)
        AppLogger.getInstance().e("VideoPlayer Index " + index + ", isPlaying: " + AnchorVideoPlayerPage.isPlayingValue(isPlayingState))
    }
}
