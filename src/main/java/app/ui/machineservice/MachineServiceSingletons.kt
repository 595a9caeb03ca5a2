/*
 * Holds one shared spacer, a 20 dp tall Box, used as the last item of a lazy list.
 */
package app.ui.machineservice

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object MachineServiceSingletons {
    val spacerLambda: @Composable LazyItemScope.() -> Unit = {
        Box(Modifier.height(20.dp))
    }

    /**
     * Returns the same lambda instance on every call.
     */
    fun getSpacer(): @Composable LazyItemScope.() -> Unit = spacerLambda
}
