/*
 * A drop-down menu, anchored at the top end of a full-width box, with a single follow or unfollow
 * item for the broadcaster at index. Whether the menu is open lives in the caller's expanded flag.
 */
package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
    // An index outside the list, or a null isFriend, counts as not followed, so the item then
    // reads follow.
    val followed = state.broadcasterList.getOrNull(index)?.isFriend == true
    Box(Modifier.fillMaxWidth().wrapContentSize(Alignment.TopEnd)) {
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // Choosing the item closes the menu before it calls onTabSelect. The check icon
            // appears only when showTrailingIcon is set and the broadcaster is followed.
            DropdownMenuItem(
                text = { Text(stringResource(if (followed) R.string.unfollow else R.string.follow)) },
                onClick = { expanded.value = false; onTabSelect() },
                leadingIcon = if (showLeadingIcon) { { Image(painterResource(R.drawable.ic_det_follow_white), null) } } else null,
                trailingIcon = if (showTrailingIcon && followed) { { Icon(Icons.Filled.Check, null) } } else null,
            )
        }
    }
}
