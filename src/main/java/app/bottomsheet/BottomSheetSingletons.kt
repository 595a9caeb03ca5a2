/*
 * Holds one empty composable lambda so every reference shares the same instance.
 */
package app.bottomsheet

import androidx.compose.runtime.Composable

internal object BottomSheetSingletons {
    val ContentLambda: @Composable () -> Unit = {}
}
