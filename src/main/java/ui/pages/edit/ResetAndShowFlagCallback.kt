/*
 * Opens the model's media tab, then sets the shared Boolean state to true.
 */
package ui.pages.edit

import com.lanrezo.ui.pages.edit.EditViewModel

import androidx.compose.runtime.MutableState

class ResetAndShowFlagCallback(
    private val model: EditViewModel,
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        model.openMediaTab()
        state.value = true
    }
}
