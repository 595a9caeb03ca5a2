package ui.theme

import androidx.compose.runtime.MutableState

/**
 * Hides a dialog state and invokes a non-null callback.
 */
internal class DismissAndInvokeRequired(
    private val state: MutableState<Boolean>,
    private val callback: () -> Unit
) : () -> Unit {
    /**
     * The state is hidden first; the callback is always invoked afterwards.
     */
    override fun invoke() {
        state.value = false
        callback()
    }
}
