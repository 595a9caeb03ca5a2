/*
 * Shows the splash screen from the view model's state. A cropped, full-screen background image is
 * always drawn. When either flag in the collected SplashState is set, a bottom-aligned overlay is
 * added on top of it. That overlay shows either an error message with a refresh button or a white
 * progress spinner. Each new state value causes a recomposition, which picks the overlay again.
 */
package app.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanrezo.R
import com.lanrezo.ui.pages.splash.SplashViewModel

@Composable
fun SplashPage(model: SplashViewModel = hiltViewModel()) {
    // collectAsState() with no initial value needs uiState to be a StateFlow, so the first
    // composition already reads its current value.
    val uiState by model.uiState.collectAsState()

    Image(
        painter = painterResource(R.mipmap.bg_splash),
        contentDescription = "splash",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )

    // With both flags false, only the background image is shown and there is no overlay.
    if (uiState.loadErrorState || uiState.processing) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Arrangement.Bottom stacks the children against the bottom edge, and the trailing
            // 60dp spacer keeps them that far above it.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Processing takes priority over the error: with loadErrorState=true and
                // processing=true, this check fails and the spinner is shown instead of the
                // message.
                if (uiState.loadErrorState && !uiState.processing) {
                    Text(
                        text = stringResource(R.string.an_error_occurred),
                        modifier = Modifier.width(200.dp),
                        style = TextStyle(
                            color = Color(0xFFB3B3B5), fontSize = 12.sp, fontWeight = FontWeight.W600,
                            textAlign = TextAlign.Center
                        )
                    )

                    // Small gap between the error text and the button; both use the same 200dp
                    // width, so they line up.
                    Spacer(Modifier.height(8.dp))

                    // loadSplash is expected to set processing, which swaps this button for the spinner
                    // until the outcome is known.
                    Button(onClick = { model.loadSplash() },
                        modifier = Modifier.width(200.dp), content = SplashSingletons.lambda1)
                } else {
                    // This branch is only reached while processing is true, whether or not
                    // loadErrorState is also set.
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = Color.White
                    )
                }
                Spacer(Modifier.height(60.dp))
            }
        }
    }
}
