/*
 * Shows a user's videos in a horizontal pager, with VideoPageContent rendering each page. The
 * title bar, page dots, follow toggle and call button are drawn on top. The view model supplies
 * the start page, video list, user, follow state and online state. Each VideoPlayer builds its own
 * ExoPlayer, hands its cleanup to PlayerDisposable, and passes EventDispatcher events to
 * EventCollector while the player is current.
 */
package app.preview

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.support.EventDispatcher
import app.support.clickableNoRipple
import com.lanrezo.R
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission

// A user's videos, one page each, with the user's bar, follow and call.
@Composable
fun VideoPlayerPage(viewModel: VideoPlayerViewModel = hiltViewModel()) {
    // The pager starts at viewModel.index, and the page-count lambda reads videoList.size each
    // time it is asked.
    val pagerState = rememberPagerState(initialPage = viewModel.index) { viewModel.videoList.size }
    // Remembered per view model, so recomposition does not rebuild the page renderer.
    val content = remember(viewModel) { VideoPageContent(viewModel) }
    val onCall = checkAgroPermission { CallStartAction(viewModel.userInfo)(it) }
    val follow = viewModel.followState.value
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        HorizontalPager(pagerState, Modifier.fillMaxSize()) { page -> content.renderPage(this, page) }
        // The user info is copied with the live online status, so the bar shows the current value
        // rather than the one stored with the user.
        UserTitleBar(
            userInfo = viewModel.userInfo.copy(onlineStatus = viewModel.onlineStatusState.value),
            followStatus = follow,
            userCardMuteAction = { EmptyAction() },
            userCardReportAction = { EmptyAction() },
            muted = false,
            isVideo = true,
            userCardCloseAction = { NavigateHomeAction() },
        )
        // The page dots sit 110 dp above the bottom, over the action row at 40 dp.
        LazyRow(Modifier.align(Alignment.BottomCenter).padding(bottom = 110.dp)) { PageIndicatorRow(pagerState)(this) }
        Row(Modifier.align(Alignment.BottomCenter).padding(bottom = 40.dp), Arrangement.spacedBy(40.dp), Alignment.CenterVertically) {
            // Follow state 1 means followed: the label offers Unfollow and a tap requests 0. Any
            // other value requests 1, e.g. 0 leads to a request for 1.
            Text(
                stringResource(if (follow == 1) R.string.unfollow else R.string.follow),
                Modifier.clickableNoRipple { viewModel.requestFollow(if (follow == 1) 0 else 1) },
                style = ThemeColors.bodyBoldStyle
            )
            Image(painterResource(R.drawable.ic_call), "call", Modifier.size(56.dp).clickableNoRipple { onCall() })
        }
    }
}

// Plays one video; tap pauses / resumes, an incoming call pauses it.
@Composable
fun VideoPlayer(videoUrl: Uri) {
    val context = LocalContext.current
    val loading = remember { mutableStateOf(true) }
    val playing = remember { mutableStateOf(false) }
    // Keyed on videoUrl, so a new URL builds a fresh player; playWhenReady starts playback as soon
    // as it is ready.
    val player = remember(videoUrl) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = true
        }
    }
    // The listener is added on entry. PlayerDisposable is the effect's result, so its cleanup runs
    // when the player key changes or the page leaves composition.
    DisposableEffect(player) {
        // loading and playing change only through this listener; they start as loading and not
        // playing.
        val listener = PlayerStateListener(loading, playing, player)
        player.addListener(listener)
        PlayerDisposable(player, listener)
    }
    // Collection lasts while this player is current and is cancelled when the key changes.
    LaunchedEffect(player) {
        val collector = EventCollector(player)
        EventDispatcher.eventFlow.collect { collector(it) }
    }
    // A tap anywhere toggles by the player's own isPlaying, not by the playing flag.
    Box(Modifier.fillMaxSize().clickableNoRipple { if (player.isPlaying) player.pause() else player.play() }, contentAlignment = Alignment.Center) {
        AndroidView({ PlayerView(it).apply { this.player = player; useController = false } }, Modifier.fillMaxSize())
        // The spinner takes precedence while loading; the play icon shows only once loaded and not
        // playing.
        if (loading.value) CircularProgressIndicator(color = Color.White)
        else if (!playing.value) Image(painterResource(R.drawable.ic_play), "play", Modifier.size(56.dp))
    }
}
