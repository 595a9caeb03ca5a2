/*
 * Builds two Compose dialogs shown after a video call, each giving the call length and the
 * broadcaster's avatar, nickname, country and age. The level-one dialog offers agree and disagree
 * images that call CoinRechargeViewModel2.showDialog with the evaluate tag and 1 or 0. Its dismiss
 * paths call onTagSelected with the videoCallResult tag. The level-two dialog lets the user pick
 * up to three tags, submits them from a Next button, and lists recommended broadcasters that open
 * a user-detail route; its dismiss paths pass the evaluate tag instead. Both render only while
 * show is true, so callers own visibility, and the only local state is the level-two tag
 * selection.
 */
package app.ui.lazylist

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.route.Navigator
import app.route.Route
import app.support.TextEllipsis
import app.support.ToastHelper
import app.support.clickableNoRipple
import app.support.drawBehindDrawable
import config.AppConfig
import com.lanrezo.R
import com.lanrezo.data.models.CallChannel
import com.lanrezo.data.models.VideoCallResult
import ui.theme.Age
import ui.theme.AppTextButton
import ui.theme.ImageComponents
import ui.theme.ThemeColors

/**
 * Lays out the broadcaster summary that both dialogs reuse: a circular avatar on the left, with
 * the nickname above a country and age row on the right.
 */
@Composable
private fun Broadcaster(channel: CallChannel) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar is sized before it is clipped, so the circle is cut from the fixed 51dp
        // square.
        ImageComponents.OkImage(
            channel.avatarThumbUrl,
            modifier = Modifier
                .size(51.dp)
                .clip(CircleShape),
            contentDescription = stringResource(R.string.avatar)
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The nickname goes through TextEllipsis.truncate and is also capped at 150dp on one
            // line, so a long name still ends in an ellipsis if the truncated text is too wide.
            Text(
                text = TextEllipsis.truncate(channel.nickname),
                modifier = Modifier.sizeIn(maxWidth = 150.dp),
                style = ThemeColors.titleSmallStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null country becomes an empty string before truncation, so the text slot stays
                // and only the 5dp spacer and age badge show.
                Text(
                    text = TextEllipsis.truncateShort(channel.country ?: ""),
                    modifier = Modifier.sizeIn(maxWidth = 120.dp),
                    style = ThemeColors.bodyBoldStyle,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(5.dp))
                // The age string is parsed as a float and then cut to an int, so "24.5" shows 24,
                // while null or unparsable text such as "n/a" falls back to 18. A null gender
                // falls back to 2.
                Age(
                    age = channel.age?.toFloatOrNull()?.toInt() ?: 18,
                    gender = channel.gender ?: 2,
                    modifier = Modifier
                )
            }
        }
    }
}


/**
 * First rating step: shows the call summary and two images whose taps pass 1 for agree or 0 for
 * disagree to showDialog with the evaluate tag.
 */
@Composable
fun EvaluateBroadcasterLevelOneDialog(
    show: Boolean,
    result: VideoCallResult,
    channel: CallChannel
) {
    if (show) {
        // A back press, a tap outside and the close icon all make the same onTagSelected call with
        // the videoCallResult tag, so every way out of this dialog reports the same tag.
        Dialog(
            onDismissRequest = {
                CoinRechargeViewModel2.onTagSelected(AppSettings.DialogTagSet.videoCallResult)
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // Under a minute shows seconds only, otherwise whole minutes then the remainder with
            // no zero padding: 45 gives "45s", 60 gives "1m0s" and 125 gives "2m5s".
            val duration =
                if (result.duration < 60) {
                    "${result.duration}s"
                } else {
                    "${result.duration / 60}m${result.duration % 60}s"
                }
            // The card background is drawn behind the padded box. The close icon is declared after
            // the column, so it is drawn over the column's top-right corner.
            Box(
                modifier = Modifier
                    .drawBehindDrawable(R.mipmap.bg_card)
                    .fillMaxWidth()
                    .padding(15.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Builds one line from two spans: the call-duration label in 14sp white, then
                    // the formatted time in a larger semibold gradient-end colour.
                    Text(
                        buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            ) {
                                append(stringResource(R.string.call_duration))
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = ThemeColors.gradientEnd,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            ) {
                                append(duration)
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(22.dp))
                    Broadcaster(channel = channel)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.comment_on_the_call),
                        style = ThemeColors.subtitleStyle
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Agree and disagree both open the evaluate dialog through showDialog and
                        // differ only in the 1 or 0 argument. This dialog itself does not change
                        // on either tap.
                        Image(
                            painterResource(R.mipmap.ic_agree),
                            "agree",
                            modifier = Modifier
                                .size(71.dp)
                                .clickableNoRipple {
                                    CoinRechargeViewModel2.showDialog(AppSettings.DialogTagSet.evaluate, 1)
                                }
                        )
                        Spacer(modifier = Modifier.width(63.dp))
                        Image(
                            painterResource(R.mipmap.ic_disagree),
                            "disagree",
                            modifier = Modifier
                                .size(71.dp)
                                .clickableNoRipple {
                                    CoinRechargeViewModel2.showDialog(AppSettings.DialogTagSet.evaluate, 0)
                                }
                        )
                    }
                }
                // Aligned to TopEnd inside the centring box, so the icon sits over the card's
                // corner instead of taking a row of the column.
                Image(
                    painter = painterResource(id = R.drawable.ic_cancel),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier
                        .size(22.dp)
                        .align(Alignment.TopEnd)
                        .clickableNoRipple {
                            CoinRechargeViewModel2.onTagSelected(AppSettings.DialogTagSet.videoCallResult)
                        }
                )
            }
        }
    }
}

/**
 * Second rating step: the user picks descriptive tags for the call, submits them, and can jump to
 * a recommended broadcaster. Its dismiss paths report the evaluate tag.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EvaluateBroadcasterLevelTwoDialog(
    show: Boolean,
    result: VideoCallResult,
    channel: CallChannel,
    tags: List<String> = emptyList(),
) {
    // Remembered outside the show check, so the picks survive the dialog being hidden and shown
    // again while this composable stays in composition. They are cleared only when it leaves
    // composition.
    val selected: SnapshotStateList<String> = remember {
        mutableStateListOf()
    }
    if (show) {
        Dialog(
            onDismissRequest = {
                CoinRechargeViewModel2.onTagSelected(AppSettings.DialogTagSet.evaluate)
            },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // Uses the same minute and second formatting as the level-one dialog, so 125 seconds
            // again shows as "2m5s".
            val s = if (result.duration < 60) {
                "${result.duration}s"
            } else {
                "${result.duration / 60}m${result.duration % 60}s"
            }
            Box(
                modifier = Modifier
                    .drawBehindDrawable(R.mipmap.bg_card)
                    .fillMaxWidth()
                    .padding(15.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Normal
                                )
                            ) {
                                append(stringResource(R.string.call_duration))
                            }
                            withStyle(
                                style = SpanStyle(
                                    color = ThemeColors.gradientEnd,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            ) {
                                append(
                                    s
                                )
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(22.dp))
                    Broadcaster(channel = channel)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.basic_info),
                        style = ThemeColors.subtitleStyle
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // With no per-row item limit, chips wrap only when the next one would not fit
                    // the width.
                    FlowRow(
                        horizontalArrangement = Arrangement.Start,
                        verticalArrangement = Arrangement.Top,
                        maxItemsInEachRow = Int.MAX_VALUE
                    ) {
                        // Chips are matched to the selection by string equality, so two equal tag
                        // strings in the list highlight and toggle together.
                        tags.forEach {
                            Box(
                                modifier = Modifier
                                    .padding(end = 5.dp, bottom = 10.dp)
                                    .wrapContentSize()
                                    .then(
                                        if (selected.contains(it)) {
                                            // A chosen chip gets a pill filled with the header
                                            // gradient and no border. The corners at 50 percent
                                            // make the ends fully round at any chip width.
                                            Modifier.background(
                                                ThemeColors.headerGradient,
                                                RoundedCornerShape(percent = 50)
                                            )
                                        } else {
                                            // An unchosen chip gets a faint white fill with a 1dp
                                            // white outline on the same pill shape, so the two
                                            // states differ in fill and border.
                                            Modifier
                                                .background(
                                                    Color.White.copy(alpha = 0.14f),
                                                    RoundedCornerShape(percent = 50)
                                                )
                                                .border(
                                                    BorderStroke(
                                                        width = 1.dp,
                                                        color = Color.White
                                                    ),
                                                    RoundedCornerShape(percent = 50)
                                                )
                                        }
                                    )
                                    .padding(horizontal = 7.dp, vertical = 4.dp)
                                    .clickableNoRipple {
                                        // Toggle the tag; at most three tags can be selected
                                        if (selected.contains(it)) {
                                            selected.remove(it)
                                        } else {
                                            // Checked before adding. With three tags chosen the
                                            // size is 3, so the check fires and only a toast
                                            // shows. With two, the check fails and the tap adds a
                                            // third.
                                            if (selected.size > 2) {
                                                ToastHelper.showToast(R.string.you_have_selected_too_many_tags)
                                            } else {
                                                selected.add(it)
                                            }
                                        }
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    it,
                                    color = ThemeColors.whiteColor,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Normal,
                                    lineHeight = 17.sp
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // The button stays disabled until at least one tag is chosen, so
                    // submitEvaluation is never reached with an empty selection from this screen.
                    AppTextButton(
                        text = stringResource(R.string.next),
                        width = 180,
                        height = 37,
                        enabled = selected.size > 0,
                        onClick = {
                            CoinRechargeViewModel2.submitEvaluation(selected)
                            if (channel.isFree) {
                                // Only for a free channel, submission is followed by a
                                // showBroadcasterInfo call with the default pay source, the
                                // nickname and the avatar URL. A null URL is passed as an empty
                                // string.
                                CoinRechargeViewModel2.showBroadcasterInfo(AppConfig.defaultPaySource(), channel.nickname, channel.avatarThumbUrl?:"")
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.try_another_girl),
                        style = ThemeColors.subtitleStyle
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    FlowRow(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalArrangement = Arrangement.Top,
                        maxItemsInEachRow = Int.MAX_VALUE
                    ) {
                        // One 53dp circular avatar is drawn for each recommended broadcaster, and
                        // the row wraps when the width runs out. An empty list leaves only the
                        // heading above it.
                        result.recommendList.forEach { bean ->
                            ImageComponents.OkImage(
                                bean.avatarThumbUrl,
                                modifier = Modifier
                                    .padding(end = 10.dp)
                                    .size(53.dp)
                                    .clip(CircleShape)
                                    .clickableNoRipple {
                                        // Sends the same evaluate tag as dismissing this dialog,
                                        // then navigates, so the user-detail route is opened only
                                        // after that call.
                                        CoinRechargeViewModel2.onTagSelected(AppSettings.DialogTagSet.evaluate)
                                        // The route is built from the recommended entry's
                                        // broadcasterId, not from the channel that was just rated.
                                        Navigator.navigateTo(Route.UserDetail.routeForUser(bean.broadcasterId))
                                    },
                                contentDescription = stringResource(R.string.avatar)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(26.dp))
                }
                Image(
                    painter = painterResource(id = R.drawable.ic_cancel),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier
                        .size(22.dp)
                        .align(Alignment.TopEnd)
                        .clickableNoRipple {
                            // Uses the same call as onDismissRequest, so the close icon, a back
                            // press and an outside tap all report the evaluate tag.
                            CoinRechargeViewModel2.onTagSelected(AppSettings.DialogTagSet.evaluate)
                        }
                )
            }
        }
    }
}
