/*
 * Draws a 48dp box with the more icon and, on a tap without ripple, sets a shared boolean state to
 * true. The content is emitted when the composable property getter is read, and that getter
 * returns Unit.
 */
package app.broadcaster

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.support.clickableNoRipple

import com.lanrezo.R

import ui.theme.ImageComponents

class MoreIconContent(private val state: MutableState<Boolean>) {
    val renderComposable: Unit
        @Composable get() {
            Box(
                modifier = Modifier.size(48.dp).clickableNoRipple {
                    // The state is only set to true here and is never reset to false.
                    state.value = true
                },
                contentAlignment = Alignment.Center
            ) {
                ImageComponents.OkImage(
                    data = R.drawable.ic_more,
                    modifier = Modifier.padding(end = 16.dp).width(19.dp)
                )
            }
        }
}
