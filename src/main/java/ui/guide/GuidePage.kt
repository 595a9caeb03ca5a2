/*
 * Full-screen dark gray guide screen with a single white pill labelled Experiment, 60dp above the
 * bottom. Tapping it calls next, which leaves navigation to the caller.
 */
package ui.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.support.clickableNoRipple

@Composable
fun GuidePage(
    next: () -> Unit
) {
    Box(
        modifier = Modifier.background(color = Color.DarkGray).fillMaxHeight().fillMaxWidth()
    ) {
        Box(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 60.dp)
        ) {
            // Background comes before padding, so the 16dp sits inside the rounded white shape.
            // clickable comes after the padding, so only the text area inside it reacts to taps,
            // with no ripple.
            Text(
                text = "Experiment",
                modifier = Modifier.background(Color.White, shape = RoundedCornerShape(32.dp))
                    .padding(16.dp).clickableNoRipple {
                        next()
                    },
                color = Color.Black
            )
        }

    }
}
