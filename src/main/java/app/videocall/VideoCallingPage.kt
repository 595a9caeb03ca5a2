/*
 * Builds the in-call video screen. VideoCallingPageContent lays out a Scaffold with three areas:
 * the top bar shows the peer; the bottom bar stacks the chat list, the gift request, the coin
 * warnings, the charge notice and the input row; the body layers the full-screen remote video, a
 * draggable local preview and the gift effects. Most pieces read VideoCallViewModel.uiState and
 * report user actions back to the view model. The video views read VoiceEngine.state instead and
 * bind Agora canvases to the engine held there, once, when each view is created. Incoming chat
 * text is translated once per message, and the result is written back into the message object.
 * Small objects and classes at the end supply the click, dismiss and update handlers that the
 * composables receive.
 */
package app.videocall

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.emoji2.emojipicker.EmojiPickerView
import app.chat.ToolStatus
import app.support.clickableNoRipple
import ui.theme.ThemeColors
import app.user.UserStateManager
import com.lanrezo.R
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import ui.theme.AppTextButton
import android.view.SurfaceHolder
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.icons.IconResolver
import app.user.UserManager
import com.lanrezo.data.models.GiveGiftItem
import ui.theme.GifImage
import android.view.ViewGroup
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.IntOffset
import app.support.AppLogger
import app.support.dpToPx
import app.user.VoiceEngine
import com.lanrezo.data.models.RearCameraConfigData
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.RtcEngine
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.HorizontalDivider
import com.lanrezo.data.models.socket.VideoChatMessage
import app.user.TextRepository
import android.app.Activity
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.Scaffold
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import app.preview.UserTitleBar
import app.route.Navigator
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import app.api.ApiService
import app.ui.lazylist.CoinRechargeViewModel2
import app.ui.lazylist.GiftBoxDialog
import app.userinit.AppScope
import apierror.ApiErrorUtil
import config.AppConfig
import sheet.BottomSheetHost
import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.data.models.rongcloud.HandUpReason
import app.user.CallStateHolder
import app.user.CallStatus
import ui.theme.ConfirmDialog
import ui.theme.keyboardAsState
import androidx.compose.foundation.layout.wrapContentSize
import com.lanrezo.data.models.UserInfo
import com.lanrezo.data.models.socket.VideoChatMessageType
import ui.theme.ImageComponents
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import app.support.TextEllipsis

// Part of the video calling page's bottom bar: it draws the input row with the
// text field, emoji and gift buttons, the send button and the emoji picker.

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Bottom(
   toolStatus: ToolStatus,
   inputContent: TextFieldValue,
   textFieldFocusRequester: FocusRequester,
   onInputValueChange: (TextFieldValue) -> Unit,
   onInputClick: () -> Unit,
   onFocusChanged: (FocusState) -> Unit,
   onEmojiClick: () -> Unit,
   onEmojiPicked: (String) -> Unit,
   onGiftClick: () -> Unit,
   onSendClick: () -> Unit
) {
    // The content is either the input row alone or the input row with the 300 dp emoji picker
    // under it, so the height of this box changes whenever toolStatus enters or leaves
    // ToolStatus.Emoji.
    Box( // Occupies the entire screen width
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .imePadding() // Ensures layout adjusts above the keyboard
            .imeNestedScroll()
    ) {
        Column(
            verticalArrangement = Arrangement.Top // Ensures input box aligns at the top
        ) {
            // The 88 dp minimum height includes the 18 dp top padding, so the bar keeps its height
            // even when the text field is only one line tall.
            Box(
                modifier = Modifier
                    .sizeIn(minHeight = 88.dp)
                    .padding(start = 16.dp, top = 18.dp, end = 16.dp)
            ) {
                // The input pill takes weight 1f, so it receives all the width left after the
                // optional gift icon and the send pill have taken their natural widths.
                Row (
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    //Input field
                    Box (
                        modifier = Modifier
                            .sizeIn(minHeight = 32.dp, maxHeight = 120.dp)
                            .weight(1f)
                            .background(Color.Black.copy(alpha = 0.44f), RoundedCornerShape(30.dp))
                            .padding(start = 14.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Custom Input Field
                        val interactionSource = remember { MutableInteractionSource() }
                        // The same interactionSource is handed to BasicTextField below, so this
                        // flag turns true only while the text field itself is pressed.
                        val isPressed by interactionSource.collectIsPressedAsState()
                        // A press on the text field counts as an input click
                        LaunchedEffect(isPressed) {
                            // The effect restarts every time isPressed changes. Only the change
                            // from false to true calls onInputClick, so releasing the press does
                            // not fire it a second time.
                            if (isPressed) {
                                onInputClick()
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The field is fully controlled: it displays inputContent and only
                            // forwards edits. Typed text appears only after the caller writes the
                            // new value back into inputContent. The caller also holds the focus
                            // requester, and the page's tap handler uses it to dismiss the
                            // keyboard.
                            BasicTextField(
                                value = inputContent,
                                onValueChange = onInputValueChange,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(0.dp)
                                    .focusRequester(textFieldFocusRequester)
                                    .onFocusChanged { focusState ->
                                        onFocusChanged(focusState)
                                    }
                                    .wrapContentHeight(),
                                textStyle = TextStyle(color =ThemeColors.whiteColor, fontSize = 14.sp, fontWeight = FontWeight.Normal),
                                cursorBrush = SolidColor(Color.White),
                                interactionSource = interactionSource,
                                decorationBox = { innerTextField ->
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight()
                                            .padding(vertical = 6.dp), // Ensures proper spacing
                                    ) {
                                        // The placeholder and innerTextField share the same Box,
                                        // so the cursor is drawn over the hint while the text is
                                        // empty. The hint goes away as soon as inputContent.text
                                        // has at least one character.
                                        if (inputContent.text.isEmpty()) {
                                            Text(text = stringResource(id = R.string.type_here), style = TextStyle(color = ThemeColors.whiteColor, fontSize = 14.sp, fontWeight = FontWeight.W400))
                                        }
                                        innerTextField() // Displays input text
                                    }
                                }
                            )

                            val emojiIcon = ImageVector.vectorResource(id = R.drawable.ic_emoji)
                            // The emoji icon uses the highlight colour while the emoji panel is
                            // open. It turns white again once toolStatus moves to any other value.
                            val emojiColor =
                                if (toolStatus == ToolStatus.Emoji) ThemeColors.gradientEnd else ThemeColors.whiteColor
                            Icon(
                                emojiIcon,
                                "emoji",
                                modifier = Modifier
                                    .clickableNoRipple {
                                        // On this page, the callback hides the soft keyboard first
                                        // and then switches the tool to Emoji, which makes the
                                        // picker below appear.
                                        onEmojiClick()
                                    }
                                    .padding(horizontal = 5.dp),
                                tint = emojiColor
                            )
                        }
                    }

                    // The gift button is left out completely when isReviewPackage returns true.
                    // The send pill after it is always shown.
                    if (!UserStateManager.isReviewPackage()) {
                        Image(
                            painter = painterResource(id = R.mipmap.ic_gift),
                            contentDescription = "emoji",
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .size(25.dp)
                                .clickableNoRipple {
                                    onGiftClick()
                                }
                        )
                    }
                    // Modifier order matters here. The 10 dp start padding lies outside the pill.
                    // The background and the click area cover the inner 9 dp by 6 dp padding, so a
                    // tap in the gap before the pill does not send.
                    Text(
                        stringResource(R.string.send),
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .background(ThemeColors.headerGradient, RoundedCornerShape(50))
                            .clickableNoRipple {
                                onSendClick()
                            }
                            .padding(horizontal = 9.dp, vertical = 6.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyle(color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.W600)
                    )
                }
            }

            // The picker view exists only while the status is Emoji. Leaving that status removes
            // the AndroidView, so each time the panel reopens, a new EmojiPickerView is built by
            // the factory.
            if (toolStatus == ToolStatus.Emoji) {
                Box {
                    Column {
                        AndroidView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(300.dp),
                            factory = { ctx: Context ->
                                EmojiPickerView(ctx, null, 0).apply {
                                    // The grid is set to 9 columns and 6 rows inside the 300 dp
                                    // height given by the modifier above.
                                    this.emojiGridColumns = 9
                                    this.emojiGridRows = 6f
                                    // The picker does not touch the text field. It only passes the
                                    // emoji string to onEmojiPicked, and on this page that string
                                    // goes to viewModel.onEmojiPicked.
                                    this.setOnEmojiPickedListener { picked ->
                                        onEmojiPicked(picked.emoji)

                                    }
                                }

                            }
                        )
                    }
                }

            }

        }

    }
}

// The chat message list and the "coins not enough" banner with its recharge prompt.

@Composable
fun ChatMessageListView(viewModel: VideoCallViewModel) {
    // Reading .value here subscribes the composable to uiState, so any change to the state
    // recomposes the whole list.
    val uiState = viewModel.uiState.collectAsState().value
    val videoChatMessageList = uiState.videoChatMessageList
    val isFromSelf = uiState.isFromSelf
    val listState = rememberLazyListState()

    // Once the user stops scrolling, let the view model schedule hiding the chat
    LaunchedEffect(listState.isScrollInProgress) {
        // The effect also runs on first composition, when no scroll is in progress. So a hide is
        // scheduled as soon as the list appears, and again every time a scroll gesture ends.
        if (!listState.isScrollInProgress) {
            viewModel.scheduleChatHide()
        }
    }

    // With reverseLayout, item 0 is laid out at the bottom of the 300 dp area and higher indices
    // stack upward, so a message at index 0 appears right above the input bar.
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
            val message = videoChatMessageList[index]
            // A message counts as the user's own when its fromUserId equals the session id in
            // uiState. Own messages take the avatar from UserManager; all others take the peer's
            // userInfo.
            val mine = message.fromUserId == uiState.currentSessionId
            // If the chosen UserInfo is null, the item body returns early and that message takes
            // up no space in the list.
            val info = (if (mine) UserManager.state.value.userInfo else uiState.userInfo) ?: return@items
            // A new message comes in at index 0: keyed on the message, a row's remembered
            // translation moves with its message rather than staying with the slot.
            key(message) { chatMessageItemView(mine, info, message) }
        }
    }
}

/**
 * The banner is drawn only while coinsNotEnoughDialog is true. The page passes
 * !isShowRechargeAfter && isShowGoldNotEnough, so this banner and the per-minute charge notice
 * never show at the same time.
 */
@Composable
fun CoinsNotEnoughView(viewModel: VideoCallViewModel, modifier: Modifier = Modifier,minutes:Int,coinsNotEnoughDialog:Boolean) {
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
                    // The string is built in three spans: the "remaining" text in white, then a
                    // space and the minute count in the highlight colour, then the unit string.
                    // For example, minutes = 3 gives the remaining text, then " 3" highlighted,
                    // then the R.string.s text.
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
                // This weighted spacer takes all the spare width, so the row's SpaceAround
                // arrangement has nothing left to share out. The icon and text stay packed at the
                // start, and the recharge button and close icon are pushed to the end.
                Spacer(modifier = Modifier.weight(1f))
                // RechargeClickAction is a single object, so every recomposition passes the same
                // handler. It opens the recharge dialog with the default pay source.
                AppTextButton(
                    text = stringResource(R.string.recharge),
                    onClick = RechargeClickAction,
                    width = 87,
                    height = 28,
                    textStyle = ThemeColors.labelStyle
                )
                Spacer(modifier = Modifier.width(5.dp))
                Image(imageVector = ImageVector.vectorResource(R.drawable.ic_cancel),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier.size(15.dp, 15.dp).clickableNoRipple {
                        // The close icon only sets the view model's coin-dialog flag to false.
                        // Whether the banner comes back later depends on how the view model sets
                        // that flag again.
                        viewModel.setCoinsDialogVisible(false)
                    })
            }
        }

    }
}

/**
 * The notice shows the current user's avatar from UserManager, the gift image and a count. It is
 * visible only while isShowGiftNotice is true and currentGiveGift is not null.
 */
@Composable
fun GiftSendingEffectView(viewModel: VideoCallViewModel, modifier: Modifier = Modifier) {

    val uiState = viewModel.uiState.collectAsState()
    val giveGiftItem = uiState.value.currentGiveGift
    val isShowGiftNotice = uiState.value.isShowGiftNotice

    val userInfo = UserManager.state.value.userInfo

    AnimatedVisibility(
        visible = isShowGiftNotice && giveGiftItem != null,
        modifier = modifier,
        enter = slideInHorizontally(),
        exit = slideOutHorizontally()
    ) {
        // The gift goes null while the exit animation still runs (a new gift resets the combo, or
        // the effect clears): nothing is drawn then.
        if (giveGiftItem == null) return@AnimatedVisibility
        // A 44 dp pill is drawn first, and the row is laid over it. The row holds a 65 dp tall
        // gift box, so the outer box grows to the row's height and the pill sits centred
        // vertically behind it.
        Box(modifier = Modifier
            .padding(horizontal = 16.dp)
            .width(190.dp), contentAlignment = Alignment.CenterStart) {

            Box(modifier = Modifier
                .height(44.dp)
                .fillMaxWidth()
                .background(
                    color = Color.Black.copy(alpha = 0.44f),
                    shape = RoundedCornerShape(50)
                ))

            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {

                ImageComponents.OkImage(data = userInfo?.avatarUrl ?: "",
                    contentDescription = stringResource(R.string.avatar),
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape))

                Spacer(modifier = Modifier.width(14.dp))

                Box(modifier = Modifier.size(width = 43.dp, 65.dp), contentAlignment = Alignment.Center) {
                    // A non-empty iconThumbPath is loaded as a remote image. Otherwise the local
                    // level icon for the gift's code is shown.
                    if (!giveGiftItem.iconThumbPath.isNullOrEmpty()) {
                        ImageComponents.OkImage(data = giveGiftItem.iconThumbPath,
                            contentDescription = stringResource(R.string.gift),
                            contentScale = ContentScale.FillWidth
                        )
                    } else {
                        Image(
                            painter = painterResource(IconResolver.getLevelIcon(giveGiftItem.code)),
                            contentDescription = stringResource(R.string.gift),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }

                Spacer(modifier = Modifier.width(7.dp))

                // The count is written as "X" followed by num. For example, num = 3 shows "X3".
                Text(text = "X${giveGiftItem?.num}", style = ThemeColors.labelStyle)
            }
        }
    }
}
/** Widget show special gift effect*/
@Composable
fun GiftSpecialEffectView(
    modifier: Modifier = Modifier,
    giveGiftItem: GiveGiftItem? = null) {

    // The thumbnail check runs before the null check. Through ?., it gives false for a null gift,
    // and the next line then returns without drawing anything.
    val hasThumbnail = !giveGiftItem?.iconThumbPath.isNullOrEmpty()

    giveGiftItem ?: return

    // visible is fixed at true. Whether the effect shows at all is decided only by the early
    // return above, that is, by whether giveGiftItem is null.
    AnimatedVisibility(
        visible = true,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = modifier) {
        if(hasThumbnail) {
            // Coil loads the thumbnail URL with a crossfade. With FillWidth at a width of 240 dp,
            // the height follows the image's aspect ratio.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(giveGiftItem.iconThumbPath)
                    .crossfade(true)
                    .build(),
                contentDescription = giveGiftItem?.name,
                modifier = Modifier.width(240.dp),
                contentScale = ContentScale.FillWidth)
        } else {
            // Without a thumbnail, the animated local resource for the gift code is played at the
            // same 240 dp width.
            GifImage(resId = IconResolver.getLevelIcon(giveGiftItem.code),
                modifier = Modifier.width(240.dp))
        }
    }
}

@Composable
fun GiftSend(viewmodel: VideoCallViewModel){

}

@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun RemoteVideoPlayer(
    streamUrl: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember has no key, so a new streamUrl does not rebuild the player. Changes of URL are
    // handled in the AndroidView update block below. The player starts preparing and playing as
    // soon as it is created.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(streamUrl))
            prepare()
            playWhenReady = true
            volume = 1f
            // The second argument, handleAudioFocus, is false, so the player sets its audio
            // attributes but does not ask for or react to audio focus itself.
            setAudioAttributes(
                AudioAttributes.Builder()

                    .setUsage(androidx.media3.common.C.USAGE_MEDIA)
                    .setContentType(androidx.media3.common.C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                false
            )
        }
    }

    // With the key Unit, the player is released only when this composable leaves composition. The
    // PlayerView must not use the player after that point.
    DisposableEffect(Unit) {
        onDispose {
            exoPlayer.release()
        }
    }

    // The controller is turned off, so the view shows only video. RESIZE_MODE_ZOOM fills the
    // clipped 12 dp rounded frame and crops whatever overflows. keepScreenOn holds the display
    // awake while the view is attached.
    AndroidView(
        factory = {
            PlayerView(context).apply {
                player = exoPlayer
                useController = false
                controllerAutoShow = false
                hideController()
                setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                // Remote video specific settings
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

                keepScreenOn = true
                // With false, the last frame is cleared rather than kept when the player is reset
                // or replaced.
                setKeepContentOnPlayerReset(false)
            }
        },
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(12.dp)),
        update = { playerView ->
            // Update media item if URL changes
            val currentMediaItem = exoPlayer.currentMediaItem
            if (currentMediaItem?.localConfiguration?.uri.toString() != streamUrl) {
                // The update block runs on recomposition and compares the current item's URI text
                // with streamUrl. When there is no current item, the nullable chain makes
                // toString() yield "null", which never matches a real URL. In that case the item
                // is reloaded and playback restarts.
                exoPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            }
        }
    )
}

/**
 * Adapts ISurfaceViewAndTextureCallback to a single lambda. Only onSurfaceTextureAvailable
 * forwards its two sizes to the block; the other four callbacks do nothing.
 */
class LocalVideoInput (
    private val surfaceTextureEventListenerBlock: (height: Int, width: Int)-> Unit
):ISurfaceViewAndTextureCallback{
    override fun onSurfaceTextureAvailable(width: Int, height: Int) {
        surfaceTextureEventListenerBlock(width, height)
    }

    override fun onSurfaceTextureSizeChanged(width: Int, height: Int) {
    }

    override fun onSurfaceCreate(holder: SurfaceHolder?) {
    }

    override fun onSurfaceTextureDestroyed() {
    }

    override fun onSurfaceDestroy() {
    }
}

/**
 * Shows a 106 by 140 dp local camera preview that the user can drag around the screen. Until the
 * engine reports a local uid, a small spinner is shown in its place.
 */
@Composable
fun LocalAgoraVideoView(viewModel: VideoCallViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val screenHeight = config.screenHeightDp.toFloat()
    val screenWidth = config.screenWidthDp.toFloat()
    val topOffset = 200f
    val boxWidth = 106f
    val boxHeight = 140f

    // The preview starts with its right edge against the right edge of the screen, 200 dp down
    // from the top. Both values are in pixels, because offset below works in pixels.
    val initialX = dpToPx(screenWidth) - dpToPx(boxWidth)
    // Starts 200 dp down from the top.
    val initialY = dpToPx(topOffset)

    // The offsets are remembered without keys. They keep the dragged position across
    // recompositions, and a configuration change does not reset them to the initial corner.
    var offsetX by remember { mutableStateOf(initialX) }
    var offsetY by remember { mutableStateOf(initialY) }

    val userState by VoiceEngine.state.collectAsState()

    // Modifier order matters here. The size comes first, then the lambda offset, which is applied
    // at placement and does not recompose on drag. pointerInput comes last, so the touch area
    // moves with the box. The gesture block keeps the screen sizes it captured, because its key is
    // Unit.
    Box(
        modifier = modifier
            .size(boxWidth.dp, boxHeight.dp)
            .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
            .pointerInput(key1 = Unit) {
                // 拖动本地预览窗口，限制在屏幕范围内
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    // The bounds are converted from dp to pixels with the display density, so the
                    // box always stays fully on screen. For example, with a screen 360 dp wide and
                    // density 3, X is clamped to the range 0 to (360 − 106) × 3 = 762 px.
                    val density = context.resources.displayMetrics.density
                    offsetX = (offsetX + dragAmount.x).coerceIn(0f, (screenWidth - boxWidth) * density)
                    offsetY = (offsetY + dragAmount.y).coerceIn(0f, (screenHeight - boxHeight) * density)
                }
            },
        contentAlignment = Alignment.TopStart
    ) {

        // A uid of null or 0 means the local stream is not ready. Only when the uid is non-zero is
        // the Agora texture view created and bound.
        if (userState.localUid != null && userState.localUid != 0) {

            // ✅ 本地视频作为背景铺满
            Box(
                modifier = Modifier.size(boxWidth.dp, boxHeight.dp),
                contentAlignment = Alignment.TopStart
            ) {

                // The camera-switch button is drawn on top of the video, 5 dp above the bottom
                // edge of the preview.
                LocalAgoraView()

                // 👇 关键：这里把 OpenCameraView 放到本地视频上
                OpenCameraView(
                    Modifier.align(Alignment.BottomCenter).offset(y = (-5).dp),
                    viewModel
                )
            }

        } else {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        }
    }

}

/**
 * Creates an Agora TextureView, clips it to rounded corners and binds it as the local video
 * canvas. The factory runs once per view, so the canvas is bound only when the view is created;
 * LocalAgoraViewUpdate does nothing afterwards.
 */
@Composable
fun LocalAgoraView(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val userState by VoiceEngine.state.collectAsState()

    AndroidView(
        modifier = modifier.fillMaxSize(),
        factory = { _ ->
            RtcEngine.CreateTextureView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The outline provider together with clipToOutline clips the drawn texture to a 12
                // dp rounded rectangle. Without clipToOutline, the outline would affect only
                // shadows.
                outlineProvider = TextureOutlineProvider()
                clipToOutline = true
                // The engine is read from VoiceEngine.state at creation time. If it is null, no
                // canvas is set up. RENDER_MODE_HIDDEN fills the view and crops the overflow. A
                // null uid is passed as 0.
                VoiceEngine.state.value.rtcEngine?.setupLocalVideo(VideoCanvas(this, VideoCanvas.RENDER_MODE_HIDDEN, userState.localUid?:0))
            }
        },
        update = LocalAgoraViewUpdate
    )
}

/**
 * Shows a camera-switch button only when rearCameraConfigData is present. If the option is already
 * open, a tap switches the engine camera at once. Otherwise it opens a confirm dialog whose Yes
 * button calls viewModel.switchCamera in a coroutine.
 */
@Composable
fun OpenCameraView(modifier: Modifier, viewModel: VideoCallViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val rearCameraConfigData = uiState.rearCameraConfigData

    // This flag is the dialog's visible state. The button sets it to true, and ConfirmDialog
    // receives the same MutableState.
    val state = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // The dialog is composed even when the config is null. Only the button below can set its flag,
    // though, and that button exists only when there is a config.
    ConfirmOpenFontCameraDialog(state, rearCameraConfigData) {
        coroutineScope.launch {
            viewModel.switchCamera()
        }
    }
    rearCameraConfigData?.let {
        Box(
            modifier = modifier
                .size(32.dp)
                .clickableNoRipple {
                    AppLogger.debug("是否开通了后置摄像头: ${it.isOpenCamera}")
                    // The click is recorded before either branch runs, so the red dot, which
                    // depends on uiState.isClickedCameraSwitch, can go away after the first tap,
                    // whichever path that tap takes.
                    viewModel.setCameraSwitchClicked(true)
                    if (it.isOpenCamera) {
                        VoiceEngine.state.value.rtcEngine?.switchCamera()
                    } else {
                        state.value = true
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // 主图标
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_front_camera_open),
                contentDescription = stringResource(R.string.camera)
            )

            // 红点（提示未使用）
            if (!uiState.isClickedCameraSwitch) {
                // The 8 dp red dot sits at the top-end corner and is moved a further 2 dp right
                // and down.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(Color.Red, CircleShape)
                        .align(Alignment.TopEnd).offset(2.dp, 2.dp) // 稍微右上角一点
                )
            }
        }
    }
}

// Shows a message bubble with its translation below it and runs the translation
// once when the message has none yet.
@Composable
private fun translateText(message: VideoChatMessage) {
    // Both local states start from the message's stored translateInfo. A message that was already
    // translated therefore shows its result at once, without running the effect below.
    var translation by remember { mutableStateOf(message.translateInfo.translateResult) }
    var isTranslating by remember { mutableStateOf(message.translateInfo.isTranslating) }
    Box(modifier = Modifier
        .wrapContentWidth()
        .background(color = Color.Black.copy(alpha = 0.44f), shape = RoundedCornerShape(16.dp))
        , contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .wrapContentHeight()
                .padding(horizontal = 15.dp, vertical = 10.dp)
            , horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Center) {
            Text(text = message.content, style = ThemeColors.labelStyle)
            // The divider and the second line appear only when there is a translation or one is in
            // progress. While translating, the "translating" text takes the place of the result.
            if (translation.isNotEmpty() || isTranslating) {
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider(
                    modifier = Modifier.wrapContentWidth(),
                    thickness = 1.dp,
                    color = Color.White.copy(alpha = 0.2f))
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = if (isTranslating) stringResource(R.string.translating) else translation,
                    style = ThemeColors.labelStyle
                )
            }
        }
    }
    // LaunchedEffect(Unit) runs once each time this row enters composition with hasTranslate
    // false. If the row leaves composition mid-request, the effect is cancelled before
    // hasTranslate is set, so the translation starts again the next time the row is shown.
    if (!message.translateInfo.hasTranslate) {
        LaunchedEffect(Unit) {
            isTranslating = true
            // An empty reply from fetchText falls back to the original content. As a result, the
            // second line is never blank unless the message itself is empty.
            translation = TextRepository.fetchText(message.content).ifEmpty { message.content }
            AppLogger.error("translateResult = $translation")
            isTranslating = false
            // Storing the result and setting hasTranslate on the message object lets a recreated
            // row start from the stored text instead of calling the translator again.
            message.translateInfo.translateResult = translation.ifEmpty { message.content }
            message.translateInfo.hasTranslate = true
        }
    }
}

/**
 * The view model comes from Hilt by default. All child views below share this one instance, so
 * they read the same uiState.
 */
@Composable
fun VideoCallingPageContent(
    viewModel: VideoCallViewModel = hiltViewModel()
) {
    val state = viewModel.uiState.collectAsState().value
    val activity = LocalContext.current as Activity
    // The FocusRequester is held in a MutableState and read through the private focus extension at
    // the end of the file. The input field and the body's tap handler use the same requester.
    val focusRequester = remember { mutableStateOf(FocusRequester()) }

    // 礼物面板相关状态
    val showGiftSheet = remember { mutableStateOf(false) }

    // 显示礼物面板
    GiftBoxDialog(showGiftSheet, onSendGift = { viewModel.previewGiftSend(it) })

    val localKeyboardController = LocalSoftwareKeyboardController.current

    // 弹出挂断提示框
    val showConfirmDialog = remember { mutableStateOf(false) }
    // On confirm, the current call status decides the outcome. In the idle state the page goes
    // straight home. In any other state, only CallStateHolder.hangUpLocal is called.
    ConfirmDialog(
        visible = showConfirmDialog,
        title = stringResource(id = R.string.are_you_sure_to_hang_up),
        onConfirm = {
            val callStatus = CallStateHolder.callState.value
            // 未进入通话，直接退出
            if (callStatus.status == CallStatus.idle) {
                Navigator.navigateHome()
                return@ConfirmDialog
            }
            //我方取消，退出页面
            CallStateHolder.hangUpLocal()

        }
    )

    Scaffold(
        topBar = {
            if (state.userInfo != null) {
                // The title bar is composed only when userInfo is present, which is the condition
                // the !! below relies on. remember(showConfirmDialog) keeps the same close action
                // for as long as the dialog state object is the same.
                UserTitleBar(
                    userInfo = BaseSecondUserInfo.fromUserInfo(state.userInfo!!),
                    followStatus = viewModel.followState.value,
                    userCardMuteAction = UserCardMuteAction(viewModel),
                    userCardReportAction = UserCardReportAction(viewModel),
                    muted = false,
                    isVideo = true,
                    userCardCloseAction = remember(showConfirmDialog) { UserCardCloseAction(showConfirmDialog) },
                )
            }
        },
        bottomBar = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 公聊内容
                AnimatedVisibility(
                    visible = state.isShowPublicMessage
                ) {
                    // The chat list appears and disappears with isShowPublicMessage, using
                    // AnimatedVisibility's default expand and fade animation.
                    ChatMessageListView(
                        viewModel = viewModel
                    )
                }

                // RequestingGifsView draws nothing unless both the peer's userInfo and
                // currentAskGift are set.
                RequestingGifsView(
                    viewModel = viewModel
                )
                CoinsNotEnoughView(
                    viewModel = viewModel,
                    minutes = state.goldNotEnoughCountdown,
                    coinsNotEnoughDialog = !state.isShowRechargeAfter && state.isShowGoldNotEnough
                )
                // 计算收费标准
                val rechargeAfterCountdown = state.rechargeAfterCountdown
                val callChannel = state.callChannel
                // VIP users pay the discounted price when the channel has one. Everyone else pays
                // the unit price, and a missing channel gives 0. For example, with unitPrice 60
                // and discountedPrice 45, a VIP sees 45 and a non-VIP sees 60. A VIP whose
                // discountedPrice is null sees 60.
                val pricePerMinute = if (UserManager.isVip()) {
                    callChannel?.discountedPrice ?: callChannel?.unitPrice ?: 0
                } else {
                    callChannel?.unitPrice ?: 0
                }

                // 显示收费提示消息
                WillRechargePerMinuteView(
                    seconds = rechargeAfterCountdown,
                    coins = pricePerMinute,
                    visible = state.isShowRechargeAfter
                )

                // Gaining focus in the field while the emoji panel is open switches back to Input,
                // which closes the picker. Send first asks the view model to send and then hides
                // the keyboard.
                Bottom(
                    toolStatus = state.toolStatus,
                    inputContent = state.inputContent,
                    textFieldFocusRequester = focusRequester.focus,
                    onInputValueChange = { viewModel.onInputChanged(it) },
                    onInputClick = { viewModel.setInputTool(ToolStatus.Input) },
                    onFocusChanged = { if (it.isFocused && state.toolStatus == ToolStatus.Emoji) viewModel.setInputTool(ToolStatus.Input) },
                    onEmojiClick = { localKeyboardController?.hide(); viewModel.setInputTool(ToolStatus.Emoji) },
                    onEmojiPicked = { viewModel.onEmojiPicked(it) },
                    onGiftClick = { showGiftSheet.value = true },
                    onSendClick = { viewModel.sendChatMessage(); localKeyboardController?.hide() },
                )
            }
        }
    ) { paddingValues ->
        paddingValues.calculateBottomPadding()
        paddingValues.calculateTopPadding()
        val localFocusManager = LocalFocusManager.current
        val isKeyBoardVisible by keyboardAsState()
        // The body applies none of the Scaffold's padding values. The video layers therefore fill
        // the whole screen behind the top and bottom bars.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A tap anywhere on the video area clears focus. isKeyBoardVisible is read
                    // through a State delegate, so the handler sees the current value even though
                    // its key is Unit.
                    detectTapGestures(
                        onTap = { offset ->
                            // 清除所有UI组件的焦点
                            localFocusManager.clearFocus(true)

                            // 如果键盘可见，将焦点移到不可见元素上再清除，以收起键盘
                            if (isKeyBoardVisible) {
                                // Clearing focus alone does not always hide the soft keyboard, so
                                // focus is first moved to the input field's requester and then
                                // cleared again, which dismisses the keyboard.
                                focusRequester.focus.requestFocus()
                                localFocusManager.clearFocus()
                            }
                        }
                    )
                }
        ) {
            // 远程全屏画面
            RemoteAgoraVideoView()

            // 本地（自己）摄像头预览画面
            LocalAgoraVideoView(
                viewModel = viewModel,
                modifier = Modifier.align(Alignment.TopStart)
            )

            // The zIndex values 100 and 99 place the special gift effect above the sending notice,
            // and both above the two video layers, whatever their order in this Box.
            GiftSpecialEffectView(
                modifier = Modifier
                    .align(Alignment.Center)
                    .zIndex(100f),
                giveGiftItem = state.currentGiveGift,
            )

            // The sending notice sits 250 dp below the top of the body, at the start edge.
            GiftSendingEffectView(
                viewModel = viewModel,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = 250.dp)
                    .zIndex(99f)
            )
        }
    }
    // BottomSheetHost is placed after the Scaffold, so any sheet it shows is drawn over the whole
    // page. Its dismiss handler does nothing.
    BottomSheetHost(
        onDismiss = DismissHandler
    )
}

/**
 * Draws one chat row: an avatar, then either a text bubble or a gift bubble. When the first
 * argument is true, the text is shown as it is. When it is false, translateText shows the text
 * with its translation. The list passes whether the message is the user's own.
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
            data = info.avatarUrl,
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape),
            contentDescription = stringResource(R.string.avatar)
        )
        Spacer(modifier = Modifier.width(10.dp))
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
                        style = ThemeColors.labelStyle,
                    )
                }
            } else {
                translateText(message)
            }
        } else {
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
                        style = ThemeColors.labelStyle,
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    val gift = message.gift
                    // A non-empty iconThumbPath is loaded from the network. Otherwise the local
                    // badge icon for gift.code is used. This is a different icon set from the
                    // level icons used by the gift effects above.
                    if (!gift?.iconThumbPath.isNullOrEmpty()) {
                        ImageComponents.OkImage(
                            data = gift?.iconThumbPath, modifier = Modifier.size(22.dp),
                            contentDescription = stringResource(R.string.gift)
                        )
                    } else {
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

// Confirmation dialog that explains the steps for opening the font camera,
// with its coin and day counts.
@Composable
private fun ConfirmOpenFontCameraDialog(
    showDialog: MutableState<Boolean>,
    data: RearCameraConfigData?,
    onConfirm: () -> Unit
) {
    // Yes and No are resolved here, in composable scope, and passed to ConfirmDialog as plain
    // strings. They are used as the confirm and cancel labels.
    val yes = stringResource(R.string.yes)
    val no = stringResource(R.string.no)

    // Visibility is the MutableState passed in by OpenCameraView. The confirm action is passed
    // straight through, so Yes triggers the camera switch in the caller.
    ConfirmDialog(
        content = {
            val description = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append(stringResource(R.string.open_font_camera_step_1))
                }

                withStyle(
                    style = SpanStyle(
                        color = ThemeColors.iconColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                    )
                ) {
                    // The coin count is highlighted in iconColor at 14 sp semibold. The step text
                    // before it is 14 sp, while the later steps and the day count are 16 sp
                    // regular. For example, openCoins 100 and openDay 7 give step 1, then "100",
                    // then step 2, then "7", then step 3.
                    append("${data?.openCoins}")
                }

                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append(stringResource(R.string.open_font_camera_step_2))
                }

                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append("${data?.openDay}")
                }

                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append(stringResource(R.string.open_font_camera_step_3))
                }
            }
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = description,
                    textAlign = TextAlign.Center
                )
            }
        },
        confirmText = yes,
        cancelText = no,
        onConfirm = onConfirm,
        visible = showDialog
    )
}

@Composable
fun RemoteAgoraVideoView() {
    val agoraState by VoiceEngine.state.collectAsState()
    // This logs at error level on every recomposition, that is, every time VoiceEngine.state emits
    // a new value.
    AppLogger.error("RemoteAgoraVideoView agoraState.remoteUid ${agoraState.remoteUid}")
    Box(
        modifier = Modifier
            .fillMaxSize()
        ,
        contentAlignment = Alignment.Center
    ) {
        // A uid of null or 0 means no remote stream yet, so a 48 dp spinner is shown. When the uid
        // becomes non-zero, RemoteAgoraView is created and binds itself once.
        if (agoraState.remoteUid != null && agoraState.remoteUid != 0) {
            RemoteAgoraView()
        } else {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color.White)
        }
    }
}

/**
 * Creates an Agora renderer view and binds it as the remote canvas for the current remoteUid, in
 * the factory only. The update block is empty, so a later uid is bound only if this view is
 * removed and created again. That happens when the parent falls back to the spinner and then back.
 */
@Composable
fun RemoteAgoraView(modifier: Modifier = Modifier) {
    val context = LocalContext.current

    val viewState by VoiceEngine.state.collectAsState()

    AndroidView(
        factory = { ctx ->
            val surfaceView = RtcEngine.CreateRendererView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            viewState.rtcEngine?.setupRemoteVideo(
                VideoCanvas(
                    surfaceView,
                    VideoCanvas.RENDER_MODE_HIDDEN,
                    viewState.remoteUid ?: 0
                )
            )
            surfaceView
        },
        modifier = modifier,
        update = { }
    )
}

@Composable
fun RequestingGifsView(viewModel: VideoCallViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    // Either early return leaves the bottom bar without this row, with no empty space.
    val userInfo = uiState.userInfo ?: return
    val giftItem = uiState.currentAskGift ?: return
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .height(44.dp)
                .fillMaxWidth()
                .background(Color.Black.copy(0.44f), RoundedCornerShape(50))
        )
        Row(
            modifier = Modifier
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ImageComponents.OkImage(data = userInfo.avatarUrl,
                modifier = Modifier
                    .size(size = 32.dp)
                    .clip(CircleShape),
                contentDescription = stringResource(R.string.avatar)
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The nickname is shortened by TextEllipsis before the ask text is added. The combined
            // text is limited to two lines and ends with an ellipsis if it is still too long.
            Text(
                text = TextEllipsis.truncate(userInfo.nickname)
                    .let { it + stringResource(R.string.ask_gif_step_1) },
                modifier = Modifier.weight(1f),
                style = ThemeColors.labelStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Spacer(modifier = Modifier.width(10.dp))

            // The let block returns Unit, which is not null, so the ?: fallback runs only when
            // iconPath is null or empty. In that case the local level icon for the gift code is
            // drawn at the same 43 by 65 dp size.
            giftItem.iconPath?.takeIf { it.isNotEmpty() }?.let {
                ImageComponents.OkImage(data = giftItem.iconThumbPath,
                    modifier = Modifier.size(43.dp, 65.dp),
                    contentScale = ContentScale.FillWidth,
                    contentDescription = stringResource(R.string.gift)
                )
            } ?: Image(
                painter = painterResource(IconResolver.getLevelIcon(giftItem.code)),
                contentDescription = stringResource(R.string.gift),
                modifier = Modifier.size(43.dp, 65.dp),
                contentScale = ContentScale.FillWidth
            )

            // Send passes the requested gift item to viewModel.requestGiftSend. This row does not
            // hide itself; it goes away when uiState.currentAskGift becomes null.
            AppTextButton(
                text = stringResource(R.string.send),
                onClick = { viewModel.requestGiftSend(giftItem) }, width = 52, height = 26,
                textStyle = ThemeColors.labelStyle
            )
        }
    }
}

/**
 * Builds one centred line of five spans: "after", the seconds with an "s" in the highlight colour,
 * the charge text, the coin count in semibold, and the per-minute text. For example, seconds 30
 * and coins 60 read as after, "30s", the charge text, "60", then the per-minute text.
 */
@Composable
fun WillRechargePerMinuteView(modifier: Modifier = Modifier, seconds: Int, coins: Int, visible: Boolean) {
    if (visible) {
        val youWillBeCharged = stringResource(R.string.you_will_charged_suffix)
        val coinsPerMinute = stringResource(R.string.coins_per_minute)
        val after = stringResource(R.string.after)

        Box(
            modifier = modifier
                .padding(start = 16.dp, end = 16.dp, top = 10.dp)
                .wrapContentHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                    ) {
                        append(after)
                    }

                    // Seconds part (highlighted)
                    withStyle(
                        SpanStyle(
                            color = ThemeColors.gradientEnd,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    ) {
                        append("${seconds}s")
                    }

                    // Rest of the text in white
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    ) {
                        append(youWillBeCharged)
                    }

                    // Coin count part
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    ) {
                        append(coins.toString())
                    }
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    ) {
                        append(coinsPerMinute)
                    }
                },
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * Returns the FocusRequester held in the state, so that call sites can write focusRequester.focus.
 */
private val MutableState<FocusRequester>.focus: FocusRequester
    get() = value

// Callbacks of the in-call page.
interface ISurfaceViewAndTextureCallback {
    /**
     * In this file, LocalVideoInput is the only implementation, and it acts only on this callback.
     */
    fun onSurfaceTextureAvailable(width: Int, height: Int)
    fun onSurfaceTextureSizeChanged(width: Int, height: Int)
    fun onSurfaceCreate(holder: SurfaceHolder?)
    fun onSurfaceTextureDestroyed()
    fun onSurfaceDestroy()
}

// Rounds the corners of the local preview (12dp).
class TextureOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // The rounded rectangle covers the view's full bounds. The radius is 12 dp in pixels; at
        // density 3, for example, that is 36 px.
        outline.setRoundRect(0, 0, view.width, view.height, 12 * view.resources.displayMetrics.density)
    }
}

// The local canvas is bound once in the factory; nothing to update.
object LocalAgoraViewUpdate : (View) -> Unit {
    override fun invoke(view: View) {}
}

object RechargeClickAction : () -> Unit {
    /**
     * Each call opens the recharge dialog through CoinRechargeViewModel2, with the pay source
     * taken from AppConfig's default.
     */
    override fun invoke() = CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource())
}

// Nothing of the page to restore when a hosted sheet closes.
object DismissHandler : () -> Unit {
    override fun invoke() {}
}

class UserCardCloseAction(private val showConfirmDialog: MutableState<Boolean>) : () -> Unit {
    /**
     * Each call flips the flag. A tap while the hang-up dialog is hidden shows it, and a tap while
     * it is shown hides it.
     */
    override fun invoke() { showConfirmDialog.value = !showConfirmDialog.value }
}

// Voice calls only: stops sending the local microphone.
class UserCardMuteAction(private val viewModel: VideoCallViewModel) : () -> Unit {
    /**
     * Always passes true, so repeated taps keep the local audio stream muted, and nothing here
     * unmutes it. If the engine in VoiceEngine.state is null, the call is skipped.
     */
    override fun invoke() { VoiceEngine.state.value.rtcEngine?.muteLocalAudioStream(true) }
}

// Files a report on the peer of this call (complainInsertRecord, category Report).
class UserCardReportAction(private val viewModel: VideoCallViewModel) : () -> Unit {
    override fun invoke() {
        // No report is sent when the peer's userInfo or userId is missing.
        val peer = viewModel.uiState.value.userInfo?.userId ?: return
        // The request runs on AppScope.scope, not on a scope tied to this page, so it carries on
        // after the page leaves composition. Any exception inside the try is shown through
        // ApiErrorUtil.
        AppScope.scope.launch {
            try {
                // The report carries the peer id as a Long under broadcasterId, the category
                // "Report" and an empty complainSub.
                ApiService.apiService.complainInsertRecord(data = mapOf("broadcasterId" to peer.toLong(), "complainCategory" to "Report", "complainSub" to ""))
            } catch (e: Exception) {
                ApiErrorUtil.showGenericError(e)
            }
        }
    }
}
