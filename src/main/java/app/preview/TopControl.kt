/*
 * Draws one back image, padded below the status bar; tapping it goes to the home screen, not the
 * previous entry.
 */
package app.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.route.Navigator
import app.support.clickableNoRipple
import com.lanrezo.R

// Top strip of a video player's controls: the back button.
@Composable
fun TopControl(modifier: Modifier = Modifier) {
    // The caller's modifier comes first so it can place the row; statusBarsPadding keeps the
    // button clear of the status bar.
    Row(modifier.statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Image(painterResource(R.drawable.ic_back), "back", Modifier.size(28.dp).clickableNoRipple { Navigator.navigateHome() })
    }
}
