/*
 * Shows an incoming-call banner for one CallChannel: a 110 dp strip over a blurred grey pill, with
 * the caller's avatar, nickname, country and age, a hang-up circle and an animated answer button.
 * Taps on the strip go to onTap and the red circle goes to onHangup. The answer animation fires a
 * handler that checkAgroPermission builds from onAnswer. A price hint appears at the top only when
 * UserStateManager says this is not the review package.
 */
package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import app.support.TextEllipsis
import app.support.clickableNoRipple
import app.user.UserStateManager
import app.videocall.PriceHintText
import com.lanrezo.R
import com.lanrezo.data.models.CallChannel
import ui.theme.Age
import ui.theme.LottieView
import ui.theme.ImageComponents
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission

@Composable
fun InComingCallView(
    channel: CallChannel,
    onTap: () -> Unit,
    onHangup: () -> Unit,
    onAnswer: (Boolean) -> Unit
) {
    // This handler is rebuilt on every recomposition. onAnswer is passed only here and is never
    // attached directly to any view.
    val onPhoneRing = checkAgroPermission(onAnswer)
    Box(
        contentAlignment = Alignment.Companion.Center,
        modifier = Modifier.Companion
            .fillMaxWidth()
            .height(110.dp)
            .zIndex(99f)
            .clickableNoRipple(onTap)
    ) {
        // This box is drawn first, so it sits beneath every later child. The blur applies to this
        // grey background itself. A 55 dp radius on a 110 dp tall box makes both ends fully round.
        Box(
            Modifier.Companion
                .fillMaxSize()
                .background(
                    Color(0xFF545454),
                    shape = RoundedCornerShape(55.dp)
                )
                .blur(9.dp)
        )

        if (!UserStateManager.isReviewPackage()) {
            Box(
                Modifier
                    .padding(top = 5.dp)
                    .wrapContentSize()
                    .align(Alignment.TopCenter),
                Alignment.TopStart
            ) {
                // isFree and unitPrice are passed through unchanged, and the hint is pinned to the
                // top centre 5 dp below the edge.
                PriceHintText(channel.isFree, channel.unitPrice, iconSize = 24.dp)
            }
        }


        Row(
            Modifier
                .padding(horizontal = 16.dp)
                .align(Alignment.Center)
                .offset(y = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The square 67 dp size is clipped to CircleShape, so the avatar shows as a 67 dp
            // circle.
            val imageModifier = Modifier.size(67.dp).clip(CircleShape)
            val imageUri = channel.avatarThumbUrl
            ImageComponents.OkImage(imageUri, imageModifier, contentDescription = stringResource(R.string.avatar))
            Spacer(Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The nickname is limited twice: by TextEllipsis.truncate, then by one line at
                // most 150 dp wide with an ellipsis.
                Text(
                    text = TextEllipsis.truncate(channel.nickname),
                    style = ThemeColors.titleSmallStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.sizeIn(maxWidth = 150.dp)
                )
                // Country text is capped the same way at 120 dp. Age goes through toFloat and then
                // toInt, which truncates, so "25.9" becomes 25. A non-numeric string makes toFloat
                // throw NumberFormatException. A missing gender falls back to 2.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = TextEllipsis.truncate(channel.country),
                        style = ThemeColors.labelStyle,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.sizeIn(maxWidth = 120.dp)
                    )
                    Spacer(Modifier.width(5.dp))
                    // Age arrives as a numeric string; a missing age counts as 18
                    Age(
                        age = (channel.age ?: "18").toFloat().toInt(),
                        gender = channel.gender ?: 2,
                        modifier = Modifier,
                    )
                }
            }
            // The weighted spacer takes all leftover width, which pushes both call buttons to the
            // row's right end.
            Spacer(Modifier.weight(1f))
            // RoundedCornerShape(50) is a percentage, so this 41 dp box becomes a red-gradient
            // circle.
            Box(
                Modifier
                    .size(41.dp)
                    .background(
                        brush = Brush.verticalGradient(listOf(Color(0xFFFF9393), Color(0xFFE20000))),
                        shape = RoundedCornerShape(50)
                    )
                    .clickableNoRipple(onHangup),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_hand_up),
                    contentDescription = stringResource(R.string.hand_up),
                    modifier = Modifier.size(33.dp, 11.dp)
                )
            }
            Spacer(Modifier.width(18.dp))
            // The answer button is a 76 dp animation loaded from its asset path, and it fires
            // onPhoneRing.
            LottieView(
                "lottie/ic_answer.json",
                Modifier
                    .size(76.dp)
                    .clickableNoRipple(onPhoneRing)
            )
        }
        // This 43 by 3 dp white bar sits 10 dp above the bottom edge. It is drawn last, so it lies
        // on top of the background.
        Box(
            Modifier
                .padding(bottom = 10.dp)
                .size(43.dp, 3.dp)
                .background(ThemeColors.whiteColor)
                .align(Alignment.BottomCenter)
        )
    }
}
