/*
 * Sets the Boolean state to false, then runs the callback only when non-null.
 */
package ui.theme

import androidx.compose.runtime.MutableState

internal class DismissWithCallback(
    private val state: MutableState<Boolean>,
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        state.value = false
        callback?.invoke()
    }
}
