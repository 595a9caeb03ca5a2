package app.broadcaster

import androidx.compose.runtime.DisposableEffectResult

import app.support.AppLogger

import com.google.android.exoplayer2.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerListenerImpl
) : DisposableEffectResult {
    override fun dispose() {
        AppLogger.error("exoPlayer onDispose")
        // The listener is taken off before release runs, so no callback arrives during or after
        // teardown.
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
