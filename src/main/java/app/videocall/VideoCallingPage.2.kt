package app.videocall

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.support.clickableNoRipple
import com.lanrezo.R
import ui.theme.AppButtons
import ui.theme.ThemeColors

// The chat message list and the "coins not enough" banner with its recharge prompt.

@Composable
fun ChatMessageListView(viewModel: VideoCallViewModel) {
    // Reading .value here recomposes this list on every new uiState emission, including changes
    // unrelated to messages.
    val uiState = viewModel.uiState.collectAsState().value
    val videoChatMessageList = uiState.videoChatMessageList
    val isFromSelf = uiState.isFromSelf
    val listState = rememberLazyListState()

    // Once the user stops scrolling, let the view model schedule hiding the chat
    LaunchedEffect(listState.isScrollInProgress) {
        // This effect restarts whenever isScrollInProgress flips, and it also runs on first
        // composition because the flag starts false. So a hide is scheduled when the list first
        // appears and again each time a scroll ends, but never while a scroll is still in
        // progress.
        if (!listState.isScrollInProgress) {
            viewModel.scheduleChatHide()
        }
    }

    // With reverseLayout the first item sits at the bottom and the list stays anchored there, so
    // new content appears at the bottom edge of the fixed 300dp area.
    LazyColumn(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .height(300.dp),
        state = listState,
        reverseLayout = true
    ) {
        items(
            count = videoChatMessageList.size,
        ) { index ->
            MessageListItemContent(videoChatMessageList, isFromSelf, uiState)
        }
    }
}

@Composable
fun CoinsNotEnoughView(viewModel: VideoCallViewModel, modifier: Modifier = Modifier,minutes:Int,coinsNotEnoughDialog:Boolean) {
    // When the flag is false nothing is composed, so the banner takes no space in the parent
    // layout.
    if (coinsNotEnoughDialog) {
        Box(
            modifier = modifier
                .padding(horizontal = 16.dp)
                .height(58.dp)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.44f), RoundedCornerShape(48.dp))
                .padding(horizontal = 10.dp),

            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_coin_det_coin_big),
                    contentDescription = stringResource(R.string.coin),
                    modifier = Modifier.size(width = 35.dp, height = 34.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = stringResource(R.string.coin_not_enough), style = ThemeColors.subtitleStyle)
                    // All three spans share 11sp so the line keeps one size. Only colour and
                    // weight single out the minutes value.
                    val predefinedStyledText = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.W400  // Regular weight
                            )
                        ) {
                            append(stringResource(R.string.video_duration_remaining))
                        }
                        withStyle(
                            style = SpanStyle(
                                color = ThemeColors.gradientEnd,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.W600  // SemiBold weight
                            )
                        ) {
                            // The leading space keeps the number apart from the preceding label.
                            // For example, minutes = 3 renders the label, then " 3", then the
                            // R.string.s suffix.
                            append(" $minutes")  // Space before minutes
                        }
                        withStyle(
                            style = SpanStyle(
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.W400  // Regular weight
                            )
                        ) {
                            append(stringResource(R.string.s))
                        }
                    }

                    Text(predefinedStyledText)
                }
                // The weighted spacer takes all leftover row width, which pushes the recharge
                // button and cancel icon to the end. It also leaves SpaceAround with no free space
                // to spread.
                Spacer(modifier = Modifier.weight(1f))
                AppButtons.AppTextButton(
                    text = stringResource(R.string.recharge),
                    onClick = RechargeClickAction,
                    width = 87,
                    height = 28,
                    textStyle = ThemeColors.rechargeStyle
                )
                Spacer(modifier = Modifier.width(5.dp))
                // The close icon is 15dp with no ripple. The 5dp spacer before it is the only gap
                // from the button.
                Image(imageVector = ImageVector.vectorResource(R.drawable.ic_cancel),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier.size(15.dp, 15.dp).clickableNoRipple {
                        // This only asks the view model to hide the banner. It disappears only if
                        // the caller derives coinsNotEnoughDialog from that view model state.
                        viewModel.setCoinsDialogVisible(false)
                    })
            }
        }

    }
}
