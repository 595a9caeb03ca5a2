/*
 * Renders a vertically paged wall of broadcaster videos, each page showing one clip with the
 * broadcaster's name, about text, status, avatar, follow and call actions layered over it. The
 * page list comes from BroadcasterWallRepository's state holder. The pager reports each new
 * current page to the view model through selectBroadcaster, and the view model's selectedIndex
 * then decides which page's VideoPlayer gets isPlaying true. Reaching the last page asks the
 * repository for more stories unless the wall state says there are none. Each VideoPlayer builds
 * and owns its own ExoPlayer, polls position and duration every half second while it plays, and
 * feeds them to PlayerControls; the player is released when its page leaves composition.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package app.broadcaster

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.lanrezo.R
import com.lanrezo.data.models.BroadcasterItem
import app.support.DateFormatter
import app.support.EventDispatcher
import app.support.clickableNoRipple
import app.support.formatCount
import app.support.AppLogger
import app.support.TimeFormat
import app.ui.lazylist.TabSelector
import app.route.Navigator
import app.route.Route
import app.user.CallStateHolder
import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster
import ui.theme.checkAgroPermission
import app.user.UserStateManager
import app.preview.TopControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.time.Duration.Companion.seconds
import ui.theme.AppBar
import ui.theme.ImageComponents.CircleImage
import ui.theme.LottieView
import ui.theme.ThemeColors

/**
 * Playback follows controller.selectedIndex, not pagerState directly. The pager writes its page
 * back through selectBroadcaster, and the next recomposition reads the new selectedIndex and moves
 * isPlaying to that page. The pager also starts on controller.selectedIndex.
 */
@Composable
fun AnchorVideoPlayerPage(
    controller: BroadcasterViewModel = hiltViewModel(),
){
    // The whole page recomposes whenever the wall state changes. pageCount is a lambda, so the
    // pager sees the list grow after a load-more without its state being recreated.
    val wallState = BroadcasterWallRepository.stateHolder.collectAsState().value
    val pagerState = rememberPagerState(
        initialPage = controller.selectedIndex,
        pageCount = { wallState.broadcasterList.size }
    )

    // A page plays only when its index equals this value, so at most one page has isPlaying true
    // in any composition.
    val selectedIndex = controller.selectedIndex

    // The same MutableState is passed to TabSelector and to the app bar's MoreIconContent, so both
    // read and write one shared expanded flag.
    val moreMenuExpanded = remember { mutableStateOf(false) }

    // onTabSelect flips followState: 0 becomes 1, and any other value becomes 0.
    TabSelector(
        wallState,
        showLeadingIcon = false,
        showTrailingIcon = false,
        onTabSelect = {controller.setFollowState(if (controller.followState.value == 0) 1 else 0)},
        expanded = moreMenuExpanded,
        index = selectedIndex,
    )

    Scaffold(
        topBar = {
            AppBar(
                title = "",
                backgroundColor = ThemeColors.overlayColor,
                actions = {
                    MoreIconContent(moreMenuExpanded).renderComposable
                },
                modifier = Modifier.zIndex(99f),

            )

        },
    ) { paddingValues ->
        paddingValues.calculateTopPadding()
        Box(modifier = Modifier.fillMaxSize()){
            // The LaunchedEffect below is keyed on this value, so it runs again each time the
            // pager lands on a different page.
            val currentPage by rememberUpdatedState(pagerState.currentPage)

            val loadMorePage = remember { mutableIntStateOf(1) }

            val lifeCycleOwner = LocalLifecycleOwner.current
            DisposableEffect(lifeCycleOwner){
                val observer = LifecycleEventObserver { source, event ->
                    when(event){
                        Lifecycle.Event.ON_CREATE -> {}
                        Lifecycle.Event.ON_START -> {}
                        Lifecycle.Event.ON_RESUME -> {}
                        Lifecycle.Event.ON_PAUSE -> {}
                        Lifecycle.Event.ON_STOP -> {}
                        Lifecycle.Event.ON_DESTROY -> {}
                        Lifecycle.Event.ON_ANY -> {}
                    }
                }
                lifeCycleOwner.lifecycle.addObserver(observer)
                // Removing the observer on dispose, or when the lifecycle owner changes, keeps a
                // stale owner from holding this observer.
                onDispose {
                    lifeCycleOwner.lifecycle.removeObserver(observer)
                }
            }

            LaunchedEffect(currentPage) {
                // With 10 items, pageCount is 10, so landing on page 9 calls loadMoreStories
                // unless hasNoMore is set. While the user stays on that page nothing fires again,
                // even after the list grows; the next page change rechecks.
                if (currentPage == pagerState.pageCount - 1 && !wallState.hasNoMore) {
                    BroadcasterWallRepository.loadMoreStories()
                }
            }

            // beyondViewportPageCount = 1 composes one page on each side of the visible one. Those
            // neighbours build and prepare their players but do not play, because their isPlaying
            // is false. key = { it } keys pages by index, so a remembered player stays tied to its
            // position, not to the broadcaster item.
            VerticalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth(),
                beyondViewportPageCount = 1,
                key = { it }
            ) { pageIndex->
                val broadcasterItem = wallState.broadcasterList[pageIndex]
                // onCall is the callback that checkAgroPermission returns around starting a
                // private call built from this broadcaster. The call buttons invoke it rather than
                // calling startCall2 directly.
                val onCall = checkAgroPermission {
                    CallStateHolder.startCall2(CallArguments(ChannelBroadcaster.fromBroadcasterItem(broadcasterItem), CallTypeEnum.private_, 4))
                }

                Box(modifier = Modifier.fillMaxSize()) {
                    VideoPlayer(
                        videoUri = (broadcasterItem.videoPaths?.firstOrNull()?.mediaUrl ?: "").toUri(),
                        index = pageIndex,
                        isPlaying = selectedIndex == pageIndex,
                    )

                    showBottom(broadcasterItem)

                    showRight(
                        broadcasterItem,
                        like = if (broadcasterItem.isFriend == true) 1 else 0,
                        onLikeClick = { controller.toggleFollow() },
                        onCallClick = { onCall() },
                        onAvatarClick = { Navigator.navigateTo(Route.UserDetail.routeForUser(broadcasterItem.userId)) },
                    )
                }
            }


            // The effect restarts on every page change, and a fresh snapshotFlow emits the current
            // page at once, so selectBroadcaster receives each new page. distinctUntilChanged
            // drops repeats within one collector.
            LaunchedEffect(pagerState.currentPage) {
                snapshotFlow { pagerState.currentPage }
                    .distinctUntilChanged()
                    .collect { page ->
                        controller.selectBroadcaster(page)
                    }
            }

        }
    }

}

/**
 * Pinned to the bottom of the page, above the navigation bar and lifted 50dp. The nickname gets an
 * "@" prefix and is clipped to one line within 300dp.
 */
@Composable
internal fun BoxScope.showBottom(broadcasterItem: BroadcasterItem) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .navigationBarsPadding()
            .padding(start = 12.dp, top = 0.dp, end = 0.dp, bottom = 50.dp)
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
    ) {
        Text(
            text = "@${broadcasterItem.nickname}",
            style = ThemeColors.subtitleStyle.copy(fontSize = 22.sp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.sizeIn(maxWidth = 300.dp)
        )
        // In the review package the about text and its spacer are left out, so only the nickname
        // shows. A null about shows as an empty string.
        if (!UserStateManager.isReviewPackage()){
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = broadcasterItem.about  ?: "",
                style = ThemeColors.subtitleStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 4,
                modifier = Modifier.sizeIn(maxWidth = 300.dp)
            )
        }

    }

}

/**
 * Times are the ExoPlayer millisecond values passed down by VideoPlayer. The slider and the
 * progress indicator use exactly complementary conditions, so exactly one of them is shown.
 */
@Composable
fun BottomControls(
    modifier: Modifier = Modifier,
    duration: Long,
    position: Long,
    percent: Int,
    onSeekChanged: (Float) -> Unit,
    onSeekChangedFinished: () -> Unit,
    isUserPaused: Boolean,
    isPlaying: Boolean
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 5.dp)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ){
            // Example: while playing, or with isUserPaused false, the seek slider shows. Only when
            // isUserPaused is true and the player is not playing does the indicator below show
            // instead.
            if (!isUserPaused || isPlaying) {
                // The same interaction source goes to the slider and its custom thumb, so the
                // thumb reacts to the slider's press and drag state.
                val sliderInteractionSource = remember { MutableInteractionSource() }
                // The value range is 0 to duration in milliseconds; while the duration is unknown,
                // VideoPlayer passes 0, giving the range 0f..0f. Dragging only reports the new
                // value through onSeekChanged, and the actual seek happens in
                // onValueChangeFinished.
                Slider(
                    value = position.toFloat(),
                    onValueChange = onSeekChanged,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp),
                    onValueChangeFinished = onSeekChangedFinished,
                    colors = SliderDefaults.colors(
                        thumbColor = Color.White,
                        activeTrackColor = Color.White,
                        inactiveTrackColor = Color.White.copy(alpha = 0.3f)
                    ),
                    interactionSource = sliderInteractionSource,
                    valueRange = 0f..duration.toFloat(),
                    thumb = {
                        SliderDefaults.Thumb(
                            interactionSource = sliderInteractionSource,
                            thumbSize = DpSize(6.dp, 6.dp),
                            modifier = Modifier.padding(start = 7.dp, top = 7.dp)
                        )
                    }
                )
            }

            if (isUserPaused && !isPlaying) {
                // No progress value is given, so this indicator is indeterminate rather than
                // showing the buffered percentage.
                LinearProgressIndicator(
                    modifier = Modifier
                        .padding(horizontal = 10.dp)
                        .fillMaxWidth()
                        .height(3.dp),
                    color = Color.White,
                    trackColor = Color.White.copy(alpha = 0.3f),
                    strokeCap = StrokeCap.Round,
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Shows the elapsed and total time, each formatted by TimeFormat.formatHms from
            // milliseconds.
            Text(
                text = "${TimeFormat.formatHms(position)}/${TimeFormat.formatHms(duration)}",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
    }

}
/**
 * The play button appears only when the player is neither playing nor marked isUserPaused. Tapping
 * it calls onPauseToggle.
 */
@Composable
fun CenterControls(
    modifier: Modifier = Modifier,
    isPlaying: Boolean,
    isUserPaused: Boolean,
    onReplayClick: () -> Unit,
    onPauseToggle: () -> Unit,
    onForwardClick: () -> Unit
){
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
        ){
        if (!isPlaying && !isUserPaused){
            IconButton(
                onClick = onPauseToggle,
                modifier = Modifier.size(85.dp),
                content = {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            )
        }
    }
}

/**
 * Wraps the top, center and bottom controls in a fading AnimatedVisibility, so the whole overlay
 * appears and disappears together.
 */
@Composable
fun PlayerControls(
    modifier: Modifier = Modifier,
    visible: Boolean,
    isPlaying: Boolean,
    isUserPaused: Boolean,
    duration: Long,
    position: Long,
    percent: Int,
    onReplayClick: () -> Unit,
    onPauseToggle: () -> Unit,
    onForwardClick: () -> Unit,
    onSeekChanged: (Float) -> Unit,
    onSeekChangedFinished: () -> Unit
){
    val enterTransition = fadeIn()
    val exitTransition = fadeOut()

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = enterTransition,
        exit = exitTransition
    ) {
        val backgroundModifier = Modifier.background(Color.Transparent)
        // The overlay box is clickable without a ripple, so a tap anywhere on the video toggles
        // pause, just as the center play button does.
        val clickableModifier = backgroundModifier.clickableNoRipple { onPauseToggle() }

        Box(modifier = clickableModifier){

            TopControl(modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth())

            CenterControls(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(),
                isPlaying = isPlaying,
                onReplayClick = onReplayClick,
                isUserPaused = isUserPaused,
                onPauseToggle = onPauseToggle,
                onForwardClick = onForwardClick
            )

            BottomControls(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                duration = duration,
                position = position,
                percent = percent,
                onSeekChanged = onSeekChanged,
                onSeekChangedFinished = onSeekChangedFinished,
                isUserPaused = isUserPaused,
                isPlaying = isPlaying
            )
        }
    }
}

/**
 * Action column on the right edge, shifted 100dp below the vertical center. The status pill, like
 * icon and follow count are left out in the review package. The avatar and call action always
 * show.
 */
@Composable
internal fun BoxScope.showRight(
    broadcasterItem: BroadcasterItem,
    like: Int,
    onLikeClick:()->Unit,
    onCallClick:()->Unit,
    onAvatarClick:()->Unit
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(end = 12.dp)
            .align(Alignment.CenterEnd)
            .offset(y = 100.dp)
    ) {

        if (!UserStateManager.isReviewPackage()){
            Box(
                modifier = Modifier
            .background(
                color = Color.Black.copy(alpha = 0.29f),
                shape = RoundedCornerShape(50)
            )
            .padding(
                vertical = 3.dp,
                horizontal = 6.dp
            ),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The dot color comes from ThemeColors.statusColor(status), and the text
                    // beside it shows the raw status string.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(
                                ThemeColors.statusColor(broadcasterItem.status),
                                RoundedCornerShape(50)
                            )
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = (
                            broadcasterItem.status
                        ),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W600
                        )
                    )
                }
            }
        }


        Spacer(modifier = Modifier.height(10.dp))
        CircleImage(
            url = broadcasterItem.avatar.orEmpty(),
            size = 53.dp,
            borderWidth = 2.dp,
            onClick = { onAvatarClick() }
        )
        Spacer(modifier = Modifier.height(10.dp))

        if (!UserStateManager.isReviewPackage()){
            // like == 1 selects the liked drawable, and any other value selects the shadowed one.
            // The icon and the count below both call onLikeClick.
            Image(
                painter = painterResource(if (like==1) R.drawable.ic_liked else R.drawable.ic_like_shadow),
                contentDescription = "like",
                modifier = Modifier
                    .size(35.dp)
                    .clickableNoRipple { onLikeClick() }
            )


            Text(
                text = broadcasterItem.followNum.formatCount(),
                modifier = Modifier.clickableNoRipple { onLikeClick() },
                style = ThemeColors.labelStyle
            )

            Spacer(modifier = Modifier.height(16.dp))
        }
        // The Lottie animation and the "call" label below it both trigger onCallClick.
        LottieView(
            "lottie/ic_stories_video_chat.json",
            Modifier
                .size(35.dp)
                .clickableNoRipple { onCallClick() }
        )

        Text(
            text = stringResource(R.string.call),
            modifier = Modifier.clickableNoRipple { onCallClick() },
            style = ThemeColors.labelStyle
        )
    }

}

/**
 * Each call builds its own ExoPlayer inside an unkeyed remember. The player is therefore built,
 * and its media set, from the context and videoUri of the first composition only.
 */
@Composable
fun VideoPlayer(videoUri: Uri, index: Int, isPlaying: Boolean, isDisLiked: Boolean = false){
    val context = LocalContext.current


    // One state holds both the polled playback position and the value being dragged on the slider.
    // The isPlaying effect also reads it to decide whether to rewind.
    val seekPosition = remember { mutableStateOf(0L) }
    val playerComponents = PlayerComponentsHolder.get(context)
    val exoPlayer = remember {
        // Both the builder's factory and the progressive source use PlayerComponentsHolder's
        // dataSourceFactory. prepare() starts buffering at once, even for neighbour pages that are
        // not yet playing.
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(
                    playerComponents.dataSourceFactory
                )
            )
            .build()
            .apply {
            // REPEAT_MODE_ONE loops the single clip.
            setRepeatMode(Player.REPEAT_MODE_ONE)
            val mediaItem = MediaItem.fromUri(videoUri)
            val mediaSource = ProgressiveMediaSource.Factory(
                PlayerComponentsHolder.get(context).dataSourceFactory
            )
                .createMediaSource(mediaItem)

            setMediaSource(mediaSource)
            prepare()
        }
    }

    // Follows the page selection: rewinds a page that lost focus, then starts or stops playback.
    LaunchedEffect(isPlaying) {
        // Example: swiping away at 12 s leaves seekPosition at 12000, so this rewinds to 0 and
        // then pauses, and the page restarts from the beginning when it is selected again. A
        // player that never reported progress skips the seek.
        if (!isPlaying && seekPosition.value > 0L) {
            AppLogger.error("VideoPlayer Index $index, seekTo 0")
            exoPlayer.seekTo(0L)
        }
        exoPlayer.playWhenReady = isPlaying
    }

    val duration = remember { mutableStateOf(0L) }
    val visible = remember { mutableStateOf(true) }
    val percent = remember { mutableStateOf(0) }

    // Starts from the player's isLoading flag at first composition. Afterwards the listener sets
    // it true only at STATE_ENDED, and onPauseToggle sets it back to false.
    val isUserPaused = remember { mutableStateOf(exoPlayer.isLoading) }

    // This local state shadows the isPlaying parameter. From here on, isPlaying means the player's
    // own reported playing state, not page selection.
    val isPlaying = remember { mutableStateOf(exoPlayer.isPlaying) }

    Box(modifier = Modifier.fillMaxSize()){
        // The built-in controller is turned off so the Compose PlayerControls drawn on top handle
        // all input. The video is letterboxed to fit.
        AndroidView(
            factory = {
                StyledPlayerView(it).apply {
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    player = exoPlayer
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // When this player leaves composition, for example when its page scrolls beyond the
        // pager's kept range, it is released.
        DisposableEffect(exoPlayer) {
            val listener = object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    // Any state other than STATE_ENDED clears isUserPaused again.
                    isUserPaused.value = state == Player.STATE_ENDED
                }
                override fun onIsPlayingChanged(playingState: Boolean) {
                    isPlaying.value = playingState
                }


            }
            exoPlayer.addListener(listener)
            onDispose {
                exoPlayer.release()
            }
        }

        // The polling loop runs only while the player reports playing. When it stops, the if drops
        // this LaunchedEffect from composition, which cancels the loop. Before the duration is
        // known, ExoPlayer reports a negative unset value, which coerceAtLeast turns into 0.
        // Values refresh every 500 ms.
        if (isPlaying.value){
            LaunchedEffect(Unit) {
                while (true){
                    duration.value = exoPlayer.duration.coerceAtLeast(0)
                    seekPosition.value = exoPlayer.currentPosition.coerceAtLeast(0)
                    percent.value =  exoPlayer.bufferedPercentage
                    delay(1.seconds / 2)
                }
            }
        }

        // The scope is tied to this composable, so the event collection launched in it cannot
        // outlive the player's composition.
        val scope = rememberCoroutineScope()
        // An incoming call (EVENT_ON_CALL) pauses the player; the collection stops when this player
        // leaves composition.
        DisposableEffect(Unit) {

            val job = EventDispatcher.eventFlow.onEach {
                collectEvents(it, exoPlayer)
            }.launchIn(scope)

            onDispose {
                job.cancel()
            }
        }

        // The slider writes seekPosition on drag, and releasing it seeks the player there.
        // onPauseToggle ignores taps while isUserPaused is true and the player is idle. Otherwise
        // it rewinds an ended clip, pauses a playing one, or resumes a paused one.
        PlayerControls(
            isPlaying = isPlaying.value,
            onSeekChanged = { seekPosition.value = it.toLong() },
            onSeekChangedFinished = { exoPlayer.seekTo(seekPosition.value) },
            visible = visible.value,
            percent = percent.value,
            onPauseToggle = {
                if (isUserPaused.value && !isPlaying.value)return@PlayerControls

                if (exoPlayer.playbackState == Player.STATE_ENDED) {
                    exoPlayer.seekTo(0)
                } else if (exoPlayer.isPlaying) {
                    // Clearing isUserPaused after a pause lets CenterControls show the play button
                    // once the listener reports that playback has stopped.
                    exoPlayer.pause()
                    isUserPaused.value = false
                } else {
                    exoPlayer.play()
                    isUserPaused.value = false
                }
            },
            onForwardClick = {
                exoPlayer.seekForward()
            },
            onReplayClick = { exoPlayer.seekBack() },
            position = seekPosition.value,
            duration = duration.value,
            isUserPaused = isUserPaused.value,
            modifier = Modifier.fillMaxSize()
        )
    }

}
