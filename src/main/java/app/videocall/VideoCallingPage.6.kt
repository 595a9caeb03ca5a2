package app.videocall

import android.app.Activity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import app.preview.UserTitleBar
import app.route.Navigator
import app.ui.lazylist.GiftSheet
import sheet.BottomSheetHost
import com.lanrezo.R
import com.lanrezo.data.models.BaseSecondUserInfo
import com.lanrezo.data.models.rongcloud.HandUpReason
import app.user.CallStateHolder
import app.user.CallStatus
import app.user.UserManager
import ui.theme.ConfirmDialog
import ui.theme.keyboardAsState

@Composable
fun VideoCallingPageContent(
    viewModel: VideoCallViewModel = hiltViewModel()
) {
    // The state is read once per recomposition; every child below reads from this snapshot, so a
    // new emission recomposes the whole page.
    val state = viewModel.getUiState().collectAsState().value
    // The context is cast to Activity, so this page must be hosted directly in an Activity context
    // or the cast throws.
    val activity = LocalContext.current as Activity
    val focusRequester = remember { mutableStateOf(FocusRequester()) }

    // 礼物面板相关状态
    val showGiftSheet = remember { mutableStateOf(false) }

    // 获取当前用户ID
    val currentUserId = viewModel.getCurrentUserId()
    val callChannel = viewModel.getCallChannelId()

    // 显示礼物面板
    GiftSheet(
        channel = callChannel,
        showGiftSheet = showGiftSheet,
        currentUserId = currentUserId,
        onSendGiftCallback = { gift, giftItem ->
            viewModel.previewGiftSend(
                giftItem
            )
        }
    )

    val localKeyboardController = LocalSoftwareKeyboardController.current

    // 弹出挂断提示框
    val showConfirmDialog = remember { mutableStateOf(false) }
    ConfirmDialog(
        showConfirmDialog = showConfirmDialog,
        title = stringResource(id = R.string.are_you_sure_to_hang_up),
        onConfirmCallback = {
            val callStatus = CallStateHolder.getCallState().value
            // 未进入通话，直接退出
            if (callStatus.status == CallStatus.idle) {
                Navigator.instance.navigateHome()
                return@ConfirmDialog
            }
            //我方取消，退出页面
            CallStateHolder.hangUp(
                HandUpReason.NORMAL,
                state.getCallChannel()?.channelName ?: "",
                viewModel.getCallChannelId()
            )

        }
    )

    Scaffold(
        topBar = {
            if (state.getUserInfo() != null) {
                // The title bar is shown only once user info is loaded; the non-null assertion
                // relies on the check just above within the same snapshot.
                UserTitleBar(
                    userInfo = BaseSecondUserInfo.fromUserInfo(state.getUserInfo()!!),
                    followStatus = viewModel.getFollowStatus().value,
                    userCardMuteAction = UserCardMuteAction(viewModel),
                    userCardReportAction = UserCardReportAction(viewModel),
                    muted = false,
                    isVideo = true,
                    userCardExpandedAction = remember(showConfirmDialog) { UserCardToggleExpanded(showConfirmDialog) },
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
                    visible = state.isShowPublicMessage()
                ) {
                    CallTopBarContent(
                        viewModel = viewModel
                    )
                }

                RequestingGifsView(
                    viewModel = viewModel
                )
                // The coins-not-enough prompt is hidden while the recharge-after notice is
                // visible, so the two never show at the same time.
                coinsNotEnoughView(
                    viewModel = viewModel,
                    countdown = state.getGoldNotEnoughCountdown(),
                    visible = !state.isShowRechargeAfter() && state.isShowGoldNotEnough()
                )
                // 计算收费标准
                val rechargeAfterCountdown = state.getRechargeAfterCountdown()
                val callChannel = state.getCallChannel()
                // VIP users pay the discounted price when the channel has one, falling back to the
                // unit price; non-VIP users always pay the unit price. With no channel yet, the
                // price shown is 0.
                val pricePerMinute = if (UserManager.isVip()) {
                    callChannel?.discountedPrice ?: callChannel?.unitPrice ?: 0
                } else {
                    callChannel?.unitPrice ?: 0
                }

                // 显示收费提示消息
                WillRechargePerMinuteView(
                    gold = rechargeAfterCountdown,
                    visible = state.isShowRechargeAfter(),
                    price = pricePerMinute
                )

                BottomBar(
                    toolStatus = state.getToolStatus(),
                    inputContent = state.getInputContent(),
                    requester = focusRequester.getFocusRequester(),
                    onToggleCamera = ToggleCameraAction(viewModel),
                    onSwitchCamera = SwitchCameraAction(viewModel),
                    onToggleMic = ToggleMicAction(viewModel),
                    onSendMessage = SendMessageAction(state, localKeyboardController, viewModel),
                    onOpenGift = OpenGiftAction(viewModel),
                    onClearFocus = remember(showGiftSheet) { ClearFocusAction(showGiftSheet) },
                    onMessageSubmit = MessageSubmitAction(viewModel),
                )
            }
        }
    ) { paddingValues ->
        paddingValues.calculateBottomPadding()
        paddingValues.calculateTopPadding()
        val localFocusManager = LocalFocusManager.current
        val isKeyBoardVisible by keyboardAsState()
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Tapping anywhere on the video area clears focus from inputs and closes the
                    // keyboard.
                    detectTapGestures(
                        onTap = { offset ->
                            // 清除所有UI组件的焦点
                            localFocusManager.clearFocus(true)

                            // 如果键盘可见，将焦点移到不可见元素上再清除，以收起键盘
                            if (isKeyBoardVisible) {
                                // Clearing focus alone does not always hide the soft keyboard, so
                                // focus is first moved to the view model's requester and then
                                // cleared again, which dismisses the keyboard.
                                viewModel.focusRequester.requestFocus()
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

            // The highest z-index keeps the full-screen gift effect above the local preview and
            // the sending effect.
            GiftSpecialEffectView(
                modifier = Modifier
                    .align(Alignment.Center)
                    .zIndex(100f),
                currentGiveGift = state.getCurrentGiveGift(),
            )

            // Drawn below the gift effect (99 vs 100) and pushed 250dp down so it does not cover
            // the local preview in the top corner.
            GiftSendingEffectView(
                viewModel = viewModel,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = 250.dp)
                    .zIndex(99f)
            )
        }
    }
    // Placed outside the Scaffold so sheets it hosts overlay the whole page, including the top and
    // bottom bars.
    BottomSheetHost(
        onDismiss = DismissHandler
    )
}
