/*
 * Exposes one observable LoadingState that show and hide replace with a new visible or hidden
 * instance.
 */
package app.user

import androidx.compose.runtime.mutableStateOf
import ui.theme.LoadingState

object LoadingController {

    val isVisible = mutableStateOf<LoadingState>(LoadingState(false))

    fun show() {
        isVisible.value = LoadingState(true)
    }

    fun hide() {
        isVisible.value = LoadingState(false)
    }
}
