/*
 * Lays out the peer bar in one row. On the left is a translucent pill with avatar, name, status
 * and follow icon; a weighted spacer follows, then the action buttons. Every action is a caller's
 * callback, and the bar keeps no state. muted and followStatus must therefore be passed again for
 * the display to change.
 */
package app.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.support.TextEllipsis
import app.support.clickableNoRipple
import com.lanrezo.R
import com.lanrezo.data.models.BaseSecondUserInfo
import ui.theme.ImageComponents
import ui.theme.ThemeColors

// Top bar over a peer's video: avatar, name, online status, follow state; report, mute (voice only) and close buttons.
@Composable
fun UserTitleBar(
    userInfo: BaseSecondUserInfo,
    followStatus: Int,
    userCardMuteAction: () -> Unit,
    userCardReportAction: () -> Unit,
    muted: Boolean,
    isVideo: Boolean,
    userCardCloseAction: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp), Arrangement.Start, Alignment.CenterVertically) {
        // RoundedCornerShape(50) means fifty percent of the height, so the pill has fully round
        // ends.
        Row(Modifier.background(Color.Black.copy(alpha = 0.44f), RoundedCornerShape(50)).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            ImageComponents.CircleImage(url = userInfo.avatar ?: "", size = 36.dp)
            Column(Modifier.padding(horizontal = 8.dp)) {
                Text(TextEllipsis.truncateShort(userInfo.nickname), style = ThemeColors.labelStyle)
                Text(userInfo.onlineStatus, style = ThemeColors.captionStyle)
            }
            // Only followStatus 1 shows the filled icon; 0 or any other value shows the outline.
            // The image has no content description, so screen readers skip it.
            Image(painterResource(if (followStatus == 1) R.drawable.ic_liked else R.drawable.ic_like), null, Modifier.padding(end = 8.dp).size(20.dp))
        }
        // The weighted spacer takes all free width, pushing the buttons to the right edge.
        Spacer(Modifier.weight(1f))
        // The mute toggle appears only when isVideo is false; its label names the action, so a
        // muted call shows Unmute.
        if (!isVideo) {
            Text(if (muted) "Unmute" else "Mute", Modifier.padding(end = 12.dp).clickableNoRipple(userCardMuteAction), style = ThemeColors.labelStyle)
        }
        Image(painterResource(R.drawable.ic_det_repoter), "report", Modifier.size(28.dp).clickableNoRipple(userCardReportAction))
        Spacer(Modifier.size(12.dp))
        // The hand-up image is the close button; its effect is whatever userCardCloseAction does.
        Image(painterResource(R.drawable.ic_hand_up), "close", Modifier.size(28.dp).clickableNoRipple(userCardCloseAction))
    }
}
