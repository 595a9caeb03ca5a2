/*
 * Holds the app's pause/resume status as Compose state, starting as Resume; pause and resume each
 * replace the whole AppState.
 */
package app.user

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object AppStateHolder {

    var state: MutableState<AppState> = mutableStateOf(AppState(AppStatus.Resume))
        private set

    fun pause(){
        state.value = AppState(AppStatus.Pause)
    }

    fun resume(){
        state.value = AppState(AppStatus.Resume)
    }
}
