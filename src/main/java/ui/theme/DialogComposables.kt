/*
 * Holds two reusable composable lambdas for dialog content: an empty one, and one that shows an
 * SvgaView of svga/loading.svga centered in a Box that wraps its content.
 */
package ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

object DialogComposables {

    /**
     * Empty composable content.
     */
    val dialogLambda: @Composable () -> Unit = {}

    /**
     * Centered SVGA loading animation.
     */
    val loadingLambda: @Composable () -> Unit = {
        Box(Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
            val context = LocalContext.current
            // Padding comes before size, so the child measures 175 by 150 dp and the 150 dp view
            // sits 12.5 dp left of the Box center.
            SvgaView(Modifier.padding(end = 25.dp).size(150.dp), "svga/loading.svga") {}
        }
    }
}
