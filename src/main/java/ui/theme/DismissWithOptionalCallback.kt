package ui.theme

import androidx.compose.runtime.MutableState

/**
 * Hides a dialog state and optionally invokes a callback.
 */
internal class DismissWithOptionalCallback(
    private val state: MutableState<Boolean>,
    private val callback: (() -> Unit)?
) : () -> Unit {
    /**
     * The state is set false even when the callback is null.
     */
    override fun invoke() {
        state.value = false
        callback?.invoke()
    }
}
