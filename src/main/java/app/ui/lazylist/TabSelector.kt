package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.support.clickableNoRipple
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.broadcaster.BroadcasterWallState
import com.lanrezo.R

// The anchor video player's more menu (opened by MoreIconContent): follow / unfollow the anchor at index.
@Composable
fun TabSelector(
    state: BroadcasterWallState,
    showLeadingIcon: Boolean,
    showTrailingIcon: Boolean,
    onTabSelect: () -> Unit,
    expanded: MutableState<Boolean>,
    index: Int,
) {
    val followed = state.broadcasterList.getOrNull(index)?.isFriend == true
    // Drawn over the page itself, not in a popup window; a tap outside the menu closes it
    if (expanded.value) Box(Modifier.fillMaxSize().zIndex(100f).clickableNoRipple { expanded.value = false }) {
        Column(Modifier.align(Alignment.TopEnd).padding(top = 48.dp, end = 8.dp).width(IntrinsicSize.Max).background(Color.White, RoundedCornerShape(4.dp))) {
            DropdownMenuItem(
                text = { Text(stringResource(if (followed) R.string.unfollow else R.string.follow)) },
                onClick = { expanded.value = false; onTabSelect() },
                leadingIcon = if (showLeadingIcon) { { Image(painterResource(R.drawable.ic_det_follow_white), null) } } else null,
                trailingIcon = if (showTrailingIcon && followed) { { Icon(Icons.Filled.Check, null) } } else null,
            )
        }
    }
}
