/*
 * Stores each sheet color and an enabled flag in Compose mutable state, letting composables that
 * read the public getters track the current values; only border, container and content colors are
 * exposed.
 */
package app.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

class BottomSheetColors(
    containerColor: Color,
    contentColor: Color,
    handleColor: Color,
    scrimColor: Color,
    borderColor: Color,
    dividerColor: Color,
    enabled: Boolean,
) {
    private val containerColor = mutableStateOf(containerColor)
    private val handleColor = mutableStateOf(handleColor)
    private val contentColor = mutableStateOf(contentColor)
    private val dividerColor = mutableStateOf(dividerColor)
    private val scrimColor = mutableStateOf(scrimColor)
    private val borderColor = mutableStateOf(borderColor)
    private val enabled = mutableStateOf(enabled)
    /**
     * Each getter reads the state on every access instead of caching.
     */
    val borderColor_: Color get() = borderColor.value
    val containerColor_: Color get() = containerColor.value
    val contentColor_: Color get() = contentColor.value
}
