package app.videocall

import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.lanrezo.R
import app.user.AgoraStateSource
import app.support.AppLogger
import app.support.TextEllipsis
import ui.theme.AppTextButton
import ui.theme.OkImage
import ui.theme.ThemeColors
import app.icons.IconResolver
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

@Composable
fun RemoteAgoraVideoView() {
    val agoraState by AgoraStateSource.remoteState().collectAsState()
    // Logged at error level on every recomposition.
    AppLogger.get().e("RemoteAgoraVideoView agoraState.remoteUid ${agoraState.remoteUid}")
    Box(
        modifier = Modifier
            .fillMaxSize()
        ,
        contentAlignment = Alignment.Center
    ) {
        // Both null and 0 count as no remote user yet, so a spinner shows until a real uid
        // arrives; the video view is only created once a uid exists.
        if (agoraState.remoteUid != null && agoraState.remoteUid != 0) {
            RemoteAgoraView()
        } else {
            CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color.White)
        }
    }
}

@Composable
fun RemoteAgoraView(modifier: Modifier = Modifier) {
    val context = LocalContext.current

    val viewState by AgoraStateSource.viewState().collectAsState()

    // The factory runs once per composition of this view and update is empty, so the remote canvas
    // is bound to the uid read at creation; later changes to viewState do not rebind it.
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
fun RequestingGifsView(viewModel: StoryRepository) {
    val uiState by viewModel.uiState.collectAsState()
    // Nothing is drawn until both the user info and a requested gift are present.
    val userInfo = uiState.userInfo ?: return
    val giftItem = uiState.currentAskGift ?: return
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The rounded dark strip is a fixed 44dp backdrop; the row is laid over it, so taller
        // content can overflow its bounds.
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
            OkImage(
                model = userInfo.avatarUrl,
                modifier = Modifier
                    .size(size = 32.dp)
                    .clip(CircleShape),
                contentDescription = stringResource(R.string.avatar)
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The nickname is shortened before the prompt text is appended, so the prompt itself
            // stays visible, with two lines and ellipsis as a further limit.
            Text(
                text = TextEllipsis.truncate(userInfo.nickname)
                    .let { it + stringResource(R.string.ask_gif_step_1) },
                modifier = Modifier.weight(1f),
                style = ThemeColors.textStyle(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Spacer(modifier = Modifier.width(10.dp))

            // The stored icon is used only when iconPath is non-empty, yet the image loaded is
            // iconThumbPath; otherwise a bundled level icon chosen by the gift code is drawn.
            giftItem.iconPath?.takeIf { it.isNotEmpty() }?.let {
                OkImage(
                    model = giftItem.iconThumbPath,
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

            // Tapping sends the gift captured at this composition, the current requested one.
            AppTextButton(
                text = stringResource(R.string.send),
                onClick = { viewModel.requestGiftSend(giftItem) }, width = 52, height = 26,
                textStyle = ThemeColors.textStyle()
            )
        }
    }
}
