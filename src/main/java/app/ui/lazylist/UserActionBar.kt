/*
 * Shows a call prompt dialog for one user while show is true, starting the ringtone and passing
 * the user to CalveLinManager once each time the dialog appears. The layout has a top banner, an
 * avatar card with nickname, country and age, a close icon and an accept button whose label and
 * tap handling depend on secondsLeft. The caller owns show and secondsLeft, so hiding the dialog
 * and counting down happen outside this code. Accepting goes through the wrapper from
 * checkAgroPermission, closing calls CalveLinManager.handleCallEnd, and a dismiss request runs
 * RejectCallAction, which stops the ring.
 */
package app.ui.lazylist

import ui.theme.ImageComponents

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.calvelin.CalveLinManager
import app.support.RingPlayer
import app.support.TextEllipsis
import app.support.clickableNoRipple
import app.user.UserManager
import com.lanrezo.R
import com.lanrezo.data.models.UserInfo
import ui.theme.Age
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission

/**
 * A secondsLeft of -1 marks the connecting state; any other value is shown as the countdown and
 * lets the accept button respond. Each call that uses the default acceptCallAction gets a new
 * AcceptCallAction instance.
 */
@Composable
internal fun TriggerCallDialog(
    show: Boolean,
    secondsLeft: Int,
    user: UserInfo,
    acceptCallAction: () -> Unit = AcceptCallAction()
) {
    if (show) {
        // Keyed on Unit, the effect runs once each time the if branch enters composition. Changes
        // to user or secondsLeft while the dialog is shown do not rerun it, but show going false
        // and then true again restarts the ring and sets the user again. Leaving composition
        // cancels the effect but does not stop the ring.
        LaunchedEffect(Unit){
            // 铃音开始
            RingPlayer.startRing()
            // 触发trigger
            CalveLinManager.setUserInfo(user)
        }
        // The accept button calls acceptCallAction only through the action returned here, never
        // directly.
        val callAction = checkAgroPermission() {
            acceptCallAction()
        }

        // Back press and outside taps are turned off, so neither produces onDismissRequest.
        // usePlatformDefaultWidth = false lets the content set its own width instead of taking the
        // platform dialog width.
        Dialog(
            onDismissRequest = RejectCallAction(),
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            AnimatedVisibility(true) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 29.dp*12 gives a 348dp banner, and FillWidth scales its height to keep the
                    // image's aspect ratio at that width.
                    Image(
                        painter = painterResource(R.mipmap.bg_trigger_top),
                        contentDescription = "sweet call",
                        contentScale = ContentScale.FillWidth,
                        modifier = Modifier
                            .width(29.dp*12)
                    )
                    Spacer(modifier = Modifier.height(7.dp))
                    // This 364dp box (30.dp*12 + 4.dp) stacks the close icon, the 251x328dp avatar
                    // card and the bottom image. In a Box, later children are drawn over earlier
                    // ones, so the bottom image is painted above the card wherever the two
                    // overlap.
                    Box(
                        modifier = Modifier
                            .width(30.dp*12+4.dp)
                            .wrapContentSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Anchored TopEnd with 24dp (2.dp*12) end padding. Tapping it only calls
                        // handleCallEnd; here it neither stops the ring nor changes show.
                        Image(
                            painter = painterResource(R.drawable.ic_round_close),
                            contentDescription = "sweet call",
                            contentScale = ContentScale.FillWidth,
                            modifier =
                                Modifier
                                    .padding(end = 2.dp*12)
                                    .wrapContentSize()
                                    .align(Alignment.TopEnd)
                                    .clickableNoRipple {
                                        // 关闭 结束本次触发
                                        CalveLinManager.handleCallEnd()
                                    }
                        )
                        Box(
                            modifier = Modifier
                                .size(251.dp, 328.dp)
                                .align(Alignment.TopCenter),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Uses the middle thumbnail and falls back to the full avatar URL only
                            // when the thumbnail is null. Clipping and the border use the same
                            // 16dp shape, so the 4dp gradient border follows the rounded corners.
                            ImageComponents.OkImage(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(16.dp))
                                    .border(
                                        brush = Brush.verticalGradient(listOf(Color(0xFFD6FFFF),Color(0xFFFDF2A5),Color(0xFFDA82F9))),
                                        width = 4.dp,
                                        shape = RoundedCornerShape(16.dp)
                                    ),
                                data = user.avatarMiddleThumbUrl ?: user.avatarUrl,
                                contentScale = ContentScale.Crop
                            )
                            // Pinned to the card's bottom-left with 15dp start padding
                            // (1.25.dp*12) and 12dp bottom padding, so the text sits over the
                            // lower part of the avatar image.
                            Column(
                                modifier = Modifier
                                    .padding(start = 1.25.dp*12, bottom = 1.dp*12)
                                    .align(Alignment.BottomStart),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The nickname and the country below it both pass through
                                // TextEllipsis before display, the country through the short
                                // variant.
                                Text(
                                    text = TextEllipsis.truncate(user.nickname),
                                    style = ThemeColors.titleMediumStyle
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                Row(
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = TextEllipsis.truncateShort(user.country),
                                        style = ThemeColors.subtitleStyle
                                    )
                                    Spacer(modifier = Modifier.width(7.dp))
                                    Age(
                                        age = user.age,
                                        gender = user.gender,
                                        modifier = Modifier,
                                    )
                                }
                            }
                        }
                        // The 108dp (9.dp*12) top padding counts toward this image's height, and
                        // BottomCenter alignment keeps it at the bottom of the box. If the padding
                        // plus the image is taller than the 328dp card, the box grows to fit it.
                        Image(
                            painter = painterResource(R.mipmap.bg_trigger_bottom),
                            contentDescription = "sweet call",
                            contentScale = ContentScale.FillWidth,
                            modifier =
                                Modifier
                                    .padding(top = 9.dp*12)
                                    .fillMaxWidth()
                                    .align(Alignment.BottomCenter)
                        )
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                    // A 285dp by 52dp button (23.75.dp*12 wide). clickableNoRipple comes before
                    // background, so the whole sized area takes taps, not just the painted pill.
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier
                            .size(23.75.dp*12, 52.dp)
                            .clickableNoRipple {
                                // While connecting (secondsLeft == -1), taps are ignored, so
                                // accepting is possible only while a countdown number is shown.
                                if (secondsLeft != -1){
                                    callAction()
                                }
                            }
                            .background(
                                brush = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFFF5353),
                                        Color(0xFFFF43FF)
                                    )
                                ),
                                shape = RoundedCornerShape(28.dp)
                            )
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_call),
                                contentDescription = "sweet call"
                            )
                            Spacer(modifier = Modifier.width(5.dp))
                            // 显示 连接中... 否则显示 接听(倒计时)
                            val text = if (secondsLeft == -1) {
                                stringResource(R.string.connecting)
                            } else {
                                // The count is passed as a string format argument: for example,
                                // secondsLeft 5 fills the accept_call_in_seconds text with "5".
                                stringResource(R.string.accept_call_in_seconds,secondsLeft.toString())
                            }
                            Text(
                                text = text,
                                style = ThemeColors.titleSmallStyle
                            )
                        }
                    }
                }
            }
        }
    }
}
