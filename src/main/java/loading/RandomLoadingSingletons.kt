/*
 * Holds one empty composable lambda, created once for shared use.
 */
package loading

import androidx.compose.runtime.Composable

internal object RandomLoadingSingletons {
    val lambda1: @Composable() (() -> Unit) = @Composable { }
}
