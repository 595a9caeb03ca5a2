/*
 * Callable that sets the shared Boolean state to false, then runs the callback.
 */
package ui.theme

import androidx.compose.runtime.MutableState

internal class DismissAndInvoke(
    private val state: MutableState<Boolean>,
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        state.value = false
        callback()
    }
}
