/*
 * Builds one chat screen from ChatViewModel's chatState: a header with the peer, a reversed
 * message list, an input row and an optional emoji picker, with gift effects drawn on top. Every
 * user action goes to the view model, which owns messages, input and loading. The page keeps only
 * dialog flags and the voice recording state. A remembered AudioRecorder, toggled by the mic
 * button, reports each clip and its length through its callbacks.
 */
package app.chat

import android.net.Uri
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.emoji2.emojipicker.EmojiPickerView
import androidx.hilt.navigation.compose.hiltViewModel
import app.route.Navigator
import app.route.Route
import app.support.clickableNoRipple
import app.support.getContent2
import app.support.isNearBottom
import app.icons.IconResolver
import com.lanrezo.data.models.rongcloud.SingleJsonMsg
import org.json.JSONObject
import app.ui.lazylist.GiftBoxDialog
import app.user.UserManager
import app.videocall.GiftSpecialEffectView
import audio.AudioPlayer
import audio.AudioRecorder
import audio.AudioRecorderListener
import com.lanrezo.R
import com.lanrezo.ui.pages.chat.ChatViewModel
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.ImageMessage
import io.rong.message.TextMessage
import tabmessage.ChatMessageItem
import ui.theme.CheckCameraAlbumPermission
import ui.theme.ImageComponents
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission
import ui.theme.checkMicroPermission

// Chat with one user: history (newest at the bottom, older pages on scroll up), text / emoji / image / voice / gift, call.
@Composable
fun ChatPage(viewModel: ChatViewModel = hiltViewModel()) {
    // Collected as State, so every new chatState recomposes the page; toUser may be null, hence
    // the empty-string fallbacks below.
    val state = viewModel.chatState.collectAsState().value
    val toUser = state.toUser
    val listState = rememberLazyListState()
    // These flags are passed to GiftBoxDialog and CheckCameraAlbumPermission; the buttons below
    // set them to true.
    val showGift = remember { mutableStateOf(false) }
    val showPicker = remember { mutableStateOf(false) }
    // recording is true between a start and the next stop; recordStart holds the start time in
    // milliseconds, set when the recorder reports onStart.
    val recording = remember { mutableStateOf(false) }
    val recordStart = remember { mutableLongStateOf(0L) }
    val context = LocalContext.current
    // Created once for the page's composition, so its listener keeps reading the same state
    // holders.
    val recorder = remember {
        AudioRecorder(context, object : AudioRecorderListener {
            override fun onStart() { recordStart.longValue = System.currentTimeMillis() }
            override fun onSuccess(uri: Uri?) {
                // A clip is sent only while recording is still true; its length is whole seconds
                // rounded down, e.g. 4,700 ms gives 4.
                if (recording.value) uri?.let { viewModel.onVoiceRecorded(it, ((System.currentTimeMillis() - recordStart.longValue) / 1000).toInt()) }
            }
            // A recorder error ends recording, so the button goes back to the mic symbol.
            override fun onError(message: String) { recording.value = false }
        })
    }
    // The toggle runs inside checkMicroPermission's callback: stop or start is chosen from the
    // flag, and the flag is then flipped.
    val onMic = checkMicroPermission {
        if (recording.value) recorder.stop() else recorder.start()
        recording.value = !recording.value
    }
    // Keyed on the remembered recorder, so the dispose runs only when the page leaves composition.
    DisposableEffect(recorder) {
        // Clearing recording before stop() makes onSuccess's guard fail, so a clip cut off by
        // leaving the page is not sent.
        onDispose { if (recording.value) { recording.value = false; recorder.stop() } }
    }
    val onCall = checkAgroPermission { viewModel.startCall() }
    // derivedStateOf turns the scroll position into a boolean, so the effect below restarts only
    // when that boolean flips, not on every scroll offset.
    val reachedTop by remember { derivedStateOf { listState.isNearBottom() } }
    // Fires once each time the flag turns true, reading isLoading at that moment, so no page is
    // requested while one is already loading.
    LaunchedEffect(reachedTop) { if (reachedTop && !state.isLoading) viewModel.loadMoreMessages() }
    GiftBoxDialog(showGift, onSendGift = { viewModel.selectGift(it) })
    CheckCameraAlbumPermission(showPicker, onCameraResult = { viewModel.onCameraCaptured(it) }, onAlbumResult = { viewModel.onAlbumPicked(it) })

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Status bar, navigation bar and keyboard insets pad the column, so the input row stays
        // above the keyboard.
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Back always goes to home, not to the previous screen.
                Image(painterResource(R.drawable.ic_back), "back", Modifier.size(24.dp).clickableNoRipple { Navigator.navigateHome() })
                Spacer(Modifier.size(8.dp))
                // The avatar opens the peer's profile only once toUser is known; before that, a
                // tap does nothing.
                ImageComponents.CircleImage(url = toUser?.avatar ?: "", size = 36.dp, onClick = {
                    toUser?.let { Navigator.navigateTo(Route.UserDetail.routeForUser(it.userId)) }
                })
                Column(Modifier.padding(horizontal = 8.dp).weight(1f)) {
                    Text(toUser?.nickname ?: "", style = ThemeColors.labelStyle, maxLines = 1)
                    Text(toUser?.onlineStatus ?: "", style = ThemeColors.captionStyle)
                }
                Image(painterResource(R.drawable.ic_call), "call", Modifier.size(32.dp).clickableNoRipple { onCall() })
            }
            // reverseLayout draws index 0 at the bottom and starts scrolled there, so
            // historyMessageList is read newest first.
            LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp), listState, reverseLayout = true) {
                items(state.historyMessageList.size) { index ->
                    val item = state.historyMessageList[index]
                    // Auto-translate setting: received texts are translated as they show.
                    LaunchedEffect(item.message.messageId) {
                        // Keyed by message id, so this fires once per message as it is composed;
                        // the null translateResult check keeps an already translated message from
                        // being sent out again.
                        if (state.isAutoTranslate && item.message.messageDirection == Message.MessageDirection.RECEIVE &&
                            item.message.content is TextMessage && item.translateResult == null) viewModel.translateMessage(item, false)
                    }
                    MessageRow(item, toUser?.avatar, { viewModel.resendMessage(item) }, { viewModel.translateMessage(item) })
                }
            }
            Row(Modifier.fillMaxWidth().padding(10.dp), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                // The field is controlled: it shows state.inputContent and passes each edit to
                // onInputChanged, so the text changes only after the view model updates state.
                BasicTextField(
                    state.inputContent, { viewModel.onInputChanged(it) },
                    Modifier.weight(1f).background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(20.dp)).padding(horizontal = 14.dp, vertical = 8.dp),
                    textStyle = ThemeColors.bodyStyle, cursorBrush = SolidColor(Color.White)
                )
                // This only sets the tool status; the picker below appears when state reports
                // Emoji.
                Image(painterResource(R.drawable.ic_emoji), "emoji", Modifier.size(26.dp).clickableNoRipple { viewModel.setInputTool(ToolStatus.Emoji) })
                // The symbol follows recording: a square to stop, a mic to start.
                Text(if (recording.value) "■" else "🎤", Modifier.clickableNoRipple { onMic() }, style = ThemeColors.subtitleStyle)
                Icon(Icons.Default.AddCircle, "image", Modifier.size(26.dp).clickableNoRipple { showPicker.value = true }, tint = Color.White)
                Image(painterResource(R.mipmap.ic_gift), "gift", Modifier.size(26.dp).clickableNoRipple { showGift.value = true })
                // Send passes no text; the view model sends its own current input.
                Text(stringResource(R.string.send), Modifier.clickableNoRipple { viewModel.sendInputText() }, style = ThemeColors.labelStyle)
            }
            if (state.toolStatus == ToolStatus.Emoji) {
                // The factory builds the picker view once; each picked emoji goes to the view
                // model to be inserted.
                AndroidView({ ctx -> EmojiPickerView(ctx).apply { setOnEmojiPickedListener { viewModel.insertEmoji(it.emoji) } } }, Modifier.fillMaxWidth().height(300.dp))
            }
        }
        // Drawn after the column, so the gift effect lies over the whole chat, centered.
        GiftSpecialEffectView(Modifier.align(Alignment.Center), state.currentGiveGift)
    }
}

/**
 * Chooses side, avatar and bubble color by direction. Sent messages sit right with the user's own
 * avatar from UserManager; received ones sit left with the peer's avatar.
 */
@Composable
private fun MessageRow(item: ChatMessageItem, peerAvatar: String?, onResend: () -> Unit, onTranslate: () -> Unit) {
    val message = item.message
    val mine = message.messageDirection == Message.MessageDirection.SEND
    val avatar = if (mine) UserManager.state.value.userInfo?.avatarUrl else peerAvatar
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), if (mine) Arrangement.End else Arrangement.Start, Alignment.Top) {
        if (!mine) ImageComponents.CircleImage(url = avatar ?: "", size = 32.dp)
        // The resend button appears only for the user's own messages whose sending failed, to the
        // left of the bubble.
        if (mine && message.sentStatus == Message.SentStatus.FAILED) {
            Icon(Icons.Default.Refresh, "resend", Modifier.padding(8.dp).size(20.dp).clickableNoRipple(onResend), tint = Color.Red)
        }
        // Bubbles are at most 240 dp wide; the user's own bubbles use the call color.
        Column(
            Modifier.padding(horizontal = 8.dp).widthIn(max = 240.dp)
                .background(if (mine) ThemeColors.callColor else Color.White.copy(alpha = 0.15f), RoundedCornerShape(12.dp)).padding(10.dp)
        ) {
            when (val content = message.content) {
                is TextMessage -> {
                    // Only received texts translate on tap; the translating label and the result
                    // stack under the original.
                    Text(content.content ?: "", style = ThemeColors.bodyStyle, modifier = Modifier.clickableNoRipple { if (!mine) onTranslate() })
                    if (item.isTranslating) Text(stringResource(R.string.translating), style = ThemeColors.captionStyle)
                    item.translateResult?.let { Text(it, style = ThemeColors.captionStyle) }
                }
                is ImageMessage -> {
                    // The remote URI is preferred, with the local one used when no remote URI is
                    // set; the preview opens as a one-image list at index 0.
                    val uri = content.remoteUri ?: content.localUri
                    ImageComponents.OkImage(data = uri, modifier = Modifier.size(160.dp).clickableNoRipple {
                        Navigator.navigateTo(Route.ImagePreview.routeFromImages(listOf(uri.toString()), 0))
                    })
                }
                is HQVoiceMessage -> Row(Modifier.clickableNoRipple { (content.localPath ?: content.mediaUrl)?.let { AudioPlayer.getPlayer().playUri(it) } }, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.PlayArrow, "play", tint = Color.White)
                    Text("${content.duration}\"", style = ThemeColors.bodyStyle)
                }
                // a gift as the call's chat shows one: "I sent you a" and the gift's picture (by its code when the message has none)
                is SingleJsonMsg -> if (content.contentType == "gift") Row(verticalAlignment = Alignment.CenterVertically) {
                    // Null or malformed JSON gives an empty object, so both fields read as empty
                    // text and the badge icon is looked up with an empty code.
                    val gift = runCatching { JSONObject(content.content.orEmpty()) }.getOrDefault(JSONObject())
                    Text(stringResource(R.string.i_send_you_a), Modifier.padding(end = 10.dp), style = ThemeColors.labelStyle)
                    // A non-empty giftUrl wins; otherwise IconResolver picks a drawable by
                    // giftCode.
                    if (gift.optString("giftUrl").isNotEmpty()) ImageComponents.OkImage(data = gift.optString("giftUrl"), modifier = Modifier.size(22.dp), contentDescription = stringResource(R.string.gift))
                    else Image(painterResource(IconResolver.getBadgeIcon(gift.optString("giftCode"))), stringResource(R.string.gift), Modifier.size(22.dp))
                } else Text(content.getContent2(), style = ThemeColors.bodyStyle)
                else -> Text(content.getContent2(), style = ThemeColors.bodyStyle)
            }
        }
        if (mine) ImageComponents.CircleImage(url = avatar ?: "", size = 32.dp)
    }
}
