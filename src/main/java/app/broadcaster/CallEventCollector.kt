package app.broadcaster

import app.support.NamedValue

import com.google.android.exoplayer2.ExoPlayer

internal suspend fun collectEvents(eventItem: NamedValue, exoPlayer: ExoPlayer) {
    // Acts only while playing, so an incoming call is ignored if the player is already paused.
    if (eventItem.name == "EVENT_ON_CALL" && exoPlayer.isPlaying) {
        exoPlayer.pause()
    }
}
