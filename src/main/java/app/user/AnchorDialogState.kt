/*
 * Holds one observable pair of anchor dialog flags. Showing level one clears level two, while the
 * other two setters copy the current value and change one flag.
 */
package app.user

import androidx.compose.runtime.mutableStateOf

object AnchorDialogState {
    private val stateData = mutableStateOf(AnchorDialogData(false, false))
    val state get() = stateData

    fun showLevelOneDialog() {
        stateData.value = AnchorDialogData(levelOne = true, levelTwo = false)
    }

    fun showLevelTwoDialog() {
        stateData.value = stateData.value.copy(levelTwo = true)
    }

    fun setLevelOneVisible(visible: Boolean) {
        stateData.value = stateData.value.copy(levelOne = visible)
    }
}
