/*
 * Resets the model's busy state, then sets the shared Boolean state to true for the UI.
 */
package ui.pages.edit

import com.lanrezo.ui.pages.edit.EditViewModel

import androidx.compose.runtime.MutableState

class ClearAndShowFlagCallback(
    private val model: EditViewModel,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        model.resetBusyState()
        state.value = true
    }
}
