/*
 * Holds one shared composable lambda that draws the play drawable, filling its parent and cropped
 * to fit, so a single definition serves every play/pause icon slot that uses it.
 */
package app.broadcaster

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.lanrezo.R

object PlayPauseIconHolder {
    val playPauseIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.ic_play),
            contentDescription = "Play/Pause",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}
