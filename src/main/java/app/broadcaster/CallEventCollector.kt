package app.broadcaster

import app.support.NamedValue

import f4.f2_2

internal suspend fun collectEvents(eventItem: NamedValue, exoPlayer: f2_2) {
    // Acts only while z is true, so an incoming call is ignored if the player is already in the
    // other state.
    if (eventItem.name == "EVENT_ON_CALL" && exoPlayer.z()) {
        exoPlayer.d0()
    }
}
