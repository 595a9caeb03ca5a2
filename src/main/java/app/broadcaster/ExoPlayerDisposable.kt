package app.broadcaster

import androidx.compose.runtime.DisposableEffectResult

import app.support.AppLogger

import f4.f2_2

class ExoPlayerDisposable(
    private val exoPlayer: f2_2,
    private val listener: PlayerListenerImpl
) : DisposableEffectResult {
    override fun dispose() {
        AppLogger.getInstance().e("exoPlayer onDispose")
        // The listener is taken off before f1 runs, so no callback arrives during or after
        // teardown.
        exoPlayer.D(listener)
        exoPlayer.f1()
    }
}
