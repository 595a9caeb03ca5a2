package app.videocall

import android.view.SurfaceHolder
import androidx.annotation.OptIn
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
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
import com.lanrezo.R
import com.lanrezo.data.models.GiveGiftItem
import ui.theme.ThemeColors
import ui.theme.OkImage
import ui.theme.gifImage

@Composable
fun GiftSendingEffectView(viewModel: VideoCallViewModel, modifier: Modifier = Modifier) {

    val uiState = viewModel.uiState.collectAsState()
    val giveGiftItem = uiState.value.currentGiveGift
    val isShowGiftNotice = uiState.value.isShowGiftNotice

    // Read directly rather than collected, so a later avatar change does not by itself recompose
    // this view.
    val userInfo = UserManager.state.value.userInfo

    AnimatedVisibility(
        visible = isShowGiftNotice && giveGiftItem != null,
        modifier = modifier,
        enter = slideInHorizontally(),
        exit = slideOutHorizontally()
    ) {
        Box(modifier = Modifier
            .padding(horizontal = 16.dp)
            .width(190.dp), contentAlignment = Alignment.CenterStart) {

            // Drawn first, the pill sits under the Row inside the same Box; radius 50 percent of
            // the 44 dp height gives fully round ends.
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

                // An empty string is passed when there is no user info or avatar URL.
                OkImage(model = userInfo?.avatarUrl ?: "",
                    contentDescription = stringResource(R.string.avatar),
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape))

                Spacer(modifier = Modifier.width(14.dp))

                Box(modifier = Modifier.size(width = 43.dp, 65.dp), contentAlignment = Alignment.Center) {
                    // The non-null assertion holds because this content only shows while visible
                    // requires giveGiftItem to be non-null.
                    if (!giveGiftItem!!.iconThumbPath.isNullOrEmpty()) {
                        OkImage(
                            model = giveGiftItem.iconThumbPath,
                            contentDescription = stringResource(R.string.gift),
                            contentScale = ContentScale.FillWidth
                        )
                    } else {
                        // With no thumbnail path, a bundled icon chosen from the gift code is
                        // shown instead.
                        Image(
                            painter = painterResource(IconResolver.getLevelIcon(giveGiftItem.code)),
                            contentDescription = stringResource(R.string.gift),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }

                Spacer(modifier = Modifier.width(7.dp))

                Text(text = "X${giveGiftItem.num}", style = ThemeColors.transparentColor)
            }
        }
    }
}
/** Widget show special gift effect*/
@Composable
fun GiftSpecialEffectView(
    modifier: Modifier = Modifier,
    giveGiftItem: GiveGiftItem? = null) {

    // Read before the null return so the same value feeds the branch below; a null item gives
    // false here.
    val hasThumbnail = !giveGiftItem?.iconThumbPath.isNullOrEmpty()

    // Nothing is drawn for a null item, so the branches below can use giveGiftItem without null
    // checks.
    giveGiftItem ?: return

    // Visible is fixed at true, so enter plays when this first composes and exit only when the
    // caller removes it.
    AnimatedVisibility(
        visible = true,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = modifier) {
        if(hasThumbnail) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(giveGiftItem.iconThumbPath)
                    .crossfade(true)
                    .build(),
                contentDescription = giveGiftItem?.name,
                modifier = Modifier.width(240.dp),
                contentScale = ContentScale.FillWidth)
        } else {
            gifImage(
                image = IconResolver.getLevelIcon(giveGiftItem.code),
                modifier = Modifier.width(240.dp))
        }
    }
}

@Composable
fun GiftSend(viewmodel: VideoCallViewModel){

}

@OptIn(UnstableApi::class)
@Composable
fun RemoteVideoPlayer(
    streamUrl: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Built once per composition slot; a new streamUrl does not rebuild the player, so the update
    // block below has to swap the media item.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(streamUrl))
            prepare()
            playWhenReady = true
            volume = 1f
            setAudioAttributes(
                AudioAttributes.Builder()

                    .setUsage(androidx.media3.common.C.USAGE_MEDIA)
                    .setContentType(androidx.media3.common.C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                false
            )
        }
    }

    // Keyed on Unit, the player is released only when this composable leaves composition, so the
    // one instance made by remember lives as long as the view.
    DisposableEffect(Unit) {
        onDispose {
            exoPlayer.release()
        }
    }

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

                // Keeps the display awake while this view is attached, since video plays without
                // touch input.
                keepScreenOn = true
                // On reset the last frame is cleared instead of staying on screen, so an old
                // stream's image does not linger over a new one.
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
                // Calling prepare again after setMediaItem is required; without it the new item
                // stays idle and playWhenReady alone starts nothing.
                exoPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
            }
        }
    )
}

/**
 * The lambda declares (height, width) but is called with (width, height), so its first argument is
 * the width; the parameter names are not the order received.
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
