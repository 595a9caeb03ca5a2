package ui.theme

import androidx.compose.runtime.MutableState

/**
 * Hides a dialog state without invoking an additional callback.
 */
internal class HideDialogAction(
    private val state: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only hides the dialog; no follow-up action runs here.
     */
    override fun invoke() {
        state.value = false
    }
}
