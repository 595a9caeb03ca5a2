package app.videocall

import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.support.AppLogger
import app.support.clickableNoRipple
import app.support.dpToPx
import app.user.UserStateStore
import com.lanrezo.R
import com.lanrezo.data.models.RearCameraConfigData
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.RtcEngine
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun LocalAgoraVideoView(viewModel: VideoCallViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    val screenHeight = config.screenHeightDp.toFloat()
    val screenWidth = config.screenWidthDp.toFloat()
    val paddingBottom = 200f
    val boxWidth = 106f
    val boxHeight = 140f

    // Starts flush with the right edge: screen width minus box width, converted to pixels because
    // offset takes pixels, not dp.
    val initialX = dpToPx(screenWidth) - dpToPx(boxWidth)
    // Starts 200 dp down from the top, despite the name suggesting a bottom padding.
    val initialY = dpToPx(paddingBottom)

    // remember keeps the dragged position across recompositions; the initial values are only used
    // on first composition.
    var offsetX by remember { mutableStateOf(initialX) }
    var offsetY by remember { mutableStateOf(initialY) }

    val userState by UserStateStore.stateFlow().collectAsState()

    Box(
        modifier = modifier
            .size(boxWidth.dp, boxHeight.dp)
            .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
            .pointerInput(key1 = Unit) {
                // 拖动本地预览窗口，限制在屏幕范围内
                detectDragGestures { change, dragAmount ->
                    change.consume()
                    val density = context.resources.displayMetrics.density
                    // Drag bounds are in pixels: (screenWidth - boxWidth) dp times density, e.g.
                    // (360 - 106) * 2.0 = 508 px, so the window's left edge stays between 0 and
                    // 508 px and the box never leaves the screen horizontally.
                    offsetX = (offsetX + dragAmount.x).coerceIn(0f, (screenWidth - boxWidth) * density)
                    // Vertical bound works the same way: on a 640 dp screen at density 2.0 the top
                    // edge is held within 0..1000 px.
                    offsetY = (offsetY + dragAmount.y).coerceIn(0f, (screenHeight - boxHeight) * density)
                }
            },
        contentAlignment = Alignment.TopStart
    ) {

        // Both null and 0 count as "no broadcaster id yet", so the spinner shows until a real id
        // arrives.
        if (userState.broadcasterId != null && userState.broadcasterId != 0) {

            // ✅ 本地视频作为背景铺满
            Box(
                modifier = Modifier.size(boxWidth.dp, boxHeight.dp),
                contentAlignment = Alignment.TopStart
            ) {

                // Drawn first so the camera button below is layered on top of the video.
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

@Composable
fun LocalAgoraView(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val userState by UserStateStore.stateFlow().collectAsState()

    AndroidView(
        modifier = modifier.fillMaxSize(),
        factory = { _ ->
            RtcEngine.CreateTextureView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // The outline plus clipToOutline crops the texture view to the shape that provider
                // defines.
                outlineProvider = TextureOutlineProvider()
                clipToOutline = true
                // The engine is read from the store's current value at view creation; if it is
                // null no local video is attached, and a null broadcaster id falls back to 0.
                UserStateStore.stateFlow().value.engine?.setupLocalVideo(VideoCanvas(this, VideoCanvas.RENDER_MODE_HIDDEN, userState.broadcasterId?:0))
            }
        },
        update = LocalAgoraViewUpdate
    )
}

@Composable
fun OpenCameraView(modifier: Modifier, viewModel: VideoCallViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val rearCameraConfigData = uiState.rearCameraConfigData

    val state = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // The dialog is driven by state; the button sets it to true instead of showing the dialog
    // directly.
    confirmOpenFontCameraDialog(state, rearCameraConfigData) {
        coroutineScope.launch {
            openRearCamera(viewModel, rearCameraConfigData)
        }
    }
    // With no rear camera config, no button is shown at all.
    rearCameraConfigData?.let {
        Box(
            modifier = modifier
                .size(32.dp)
                .clickableNoRipple {
                    AppLogger.logger.debug("是否开通了后置摄像头: ${it.isOpenCamera}")
                    // Marked as clicked before branching, so the red hint dot disappears whichever
                    // path runs.
                    viewModel.setCameraSwitchClicked(true)
                    if (it.isOpenCamera) {
                        // Only switches cameras when the rear camera is already opened; otherwise
                        // the confirmation dialog is requested.
                        UserStateStore.currentStateFlow().value.engine?.switchCamera()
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
