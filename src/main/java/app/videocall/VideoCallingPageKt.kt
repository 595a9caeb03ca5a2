package app.videocall

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.icons.IconResolver
import com.lanrezo.R
import com.lanrezo.data.models.UserInfo
import com.lanrezo.data.models.socket.VideoChatMessage
import com.lanrezo.data.models.socket.VideoChatMessageType
import ui.theme.ImageComponents
import ui.theme.ThemeColors

/**
 * One chat row: a 32dp round avatar, then either a text bubble or a gift pill. Any message type
 * other than text is rendered as a gift.
 */
@Composable
private fun chatMessageItemView(isTranslated: Boolean, info: UserInfo, message: VideoChatMessage) {
    Row(
        modifier = Modifier
            .padding(bottom = 15.dp)
            .sizeIn(minHeight = 32.dp)
            .wrapContentWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        ImageComponents.OkImage(
            model = info.avatarUrl,
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape),
            contentDescription = stringResource(R.string.avatar)
        )
        // Fixed 10dp gap between the avatar and the bubble, whichever kind is shown.
        Spacer(modifier = Modifier.width(10.dp))
        // Only the text type goes down this branch; every other type falls to the gift layout
        // below.
        if (message.type == VideoChatMessageType.text) {
            if (isTranslated) {
                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .background(
                            color = Color.Black.copy(0.44f),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .padding(horizontal = 15.dp, vertical = 10.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = message.content,
                        style = ThemeColors.Accessors.labelStyle,
                    )
                }
            } else {
                translateText(message)
            }
        } else {
            // RoundedCornerShape(50) is a percentage, so the corners are always half the height
            // and the gift bubble is pill-shaped. The text bubble uses a fixed 16dp radius
            // instead.
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .background(
                        color = Color.Black.copy(0.44f),
                        shape = RoundedCornerShape(50)
                    )
                    .padding(horizontal = 15.dp, vertical = 10.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.i_send_you_a),
                        style = ThemeColors.Accessors.labelStyle,
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    val gift = message.gift
                    // A null gift also gives a null path and lands in the else branch, where
                    // gift!! throws. Non-text messages are therefore expected to carry a gift.
                    if (!gift?.iconThumbPath.isNullOrEmpty()) {
                        ImageComponents.OkImage(
                            model = gift?.iconThumbPath, modifier = Modifier.size(22.dp),
                            contentDescription = stringResource(R.string.gift)
                        )
                    } else {
                        // Used when there is no thumbnail URL: a local badge drawable is looked up
                        // from the gift code, at the same 22dp size.
                        Image(
                            painter = painterResource(IconResolver.getBadgeIcon(gift!!.code)),
                            contentDescription = stringResource(R.string.gift),
                            modifier = Modifier.size(22.dp)
                        )
                    }
                }
            }
        }
    }
}
