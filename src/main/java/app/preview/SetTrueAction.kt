/*
 * Sets the held Compose boolean state to true on each invocation.
 */
package app.preview

import androidx.compose.runtime.MutableState

class SetTrueAction(private val flag: MutableState<Boolean>) {
  operator fun invoke() {
    flag.value = true
  }
}
