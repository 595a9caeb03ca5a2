/*
 * Shows modal dialogs and a network-status banner, each drawn only while a state flag it is given
 * is true. BottomConfirmDialog, BottomDialog and ConfirmDialog take a caller-owned
 * MutableState<Boolean>. Each one hides itself by writing false into that state before it calls
 * the caller's callback, and the next recomposition then drops it from composition.
 * BottomConfirmDialog is built on the Material3 ModalBottomSheet, BottomDialog on the app's
 * DialogHost, and ConfirmDialog on the Compose Dialog. LoadingDialogV2 and NetStateShow only read
 * fields of LoadingState and NetState and never write them.
 */
package ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.bottomsheet.BottomSheetProperties
import app.bottomsheet.DialogHost
import app.support.clickableNoRipple
import app.support.drawBehindDrawable
import manager.NetState
import com.lanrezo.R

/**
 * 弹窗组件库
 *
 * 提供各种常用的对话框组件，包括底部确认框、普通确认框和各种自定义底部弹窗模板。
 */

// 底部确认框
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomConfirmDialog(
    title: String? = null,
    message: String?,
    onDismiss: (() -> Unit)? = {},
    onConfirm: () -> Unit = {},
    visible: MutableState<Boolean> = mutableStateOf(true),
    confirmText: String = stringResource(R.string.confirm),
    cancelText: String = stringResource(R.string.cancel)
) {
    // The visible flag alone decides whether the sheet exists. Swipe-down, a tap on the scrim and
    // both buttons all set it to false, so the sheet leaves composition on the next recomposition.
    if (visible.value) {
        // The sheet state is remembered inside the if block, so it is forgotten when the flag
        // turns false. Each reopening starts from a fresh sheet state.
        val modalSheetState = rememberModalBottomSheetState()

        // 使用标准的 ModalBottomSheet 实现
        ModalBottomSheet(
            onDismissRequest = {
                visible.value = false
                onDismiss?.invoke()
            },
            sheetState = modalSheetState,
            containerColor = Color.Transparent,
            contentColor = Color.Transparent,
            scrimColor = Color.Black.copy(alpha = 0.5f),
            dragHandle = DialogComposables.dialogLambda,
            contentWindowInsets = { WindowInsets(0.dp) }
        ) {

            // The container and content colors are transparent, so this drawable behind the Box is
            // the only visible background of the sheet.
            Box(
                Modifier
                    .drawBehindDrawable(R.mipmap.bg_bottom_confirm_dialog)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(8.dp))

                    // Title
                    if (title != null) {
                        // The title is skipped when it is null, but an empty string still draws a
                        // Text with its 8dp bottom padding.
                        Text(
                            text = title,
                            modifier = Modifier.padding(bottom = 8.dp),
                            style = TextStyle(
                                color = ThemeColors.gradientEnd,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Normal
                            )
                        )
                    }

                    // Message
                    message?.let {
                        // The message is centered and has 20dp below it before the buttons. A null
                        // message leaves only the title and the buttons.
                        Text(
                            text = it,
                            modifier = Modifier.padding(bottom = 20.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        )
                    }

                    // Action Buttons
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Cancel Button
                        AppTextButton(text = cancelText, onClick = {
                            visible.value = false
                            onDismiss?.invoke()
                        }, buttonStyle = ButtonStyle.secondary)
                        // The Cancel button calls onDismiss, the same callback as a swipe or scrim
                        // dismissal. The confirm button calls only onConfirm, so at most one of
                        // the two callbacks runs for each close.
                        Spacer(modifier = Modifier.width(40.dp))
                        AppTextButton(text = confirmText, onClick = {
                            visible.value = false
                            onConfirm.invoke()
                        })
                    }

                    Spacer(modifier = Modifier.height(20.dp))
                }
            }
        }
    }
}

/**
 * 底部弹窗模板
 */
@Composable
fun BottomDialog(
    itemList: List<String>,
    onDismiss: () -> Unit = {},
    onConfirm: (String) -> Unit,
    visible: MutableState<Boolean>
) {
    // Here visible has no default, so the caller must supply and hold the state that opens and
    // closes this sheet.
    if (visible.value) {
        // A back press and a tap outside both clear the flag and then call onDismiss.
        DialogHost(
            onDismissRequest = {
                visible.value = false
                onDismiss()
            },
            properties = BottomSheetProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // The Column holds two cards, the option list and a separate cancel card, with 25dp of
            // space between them and below them.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    Modifier
                        .drawBehindDrawable(R.mipmap.bg_card)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The list has no height limit of its own. With many items it scrolls inside
                    // whatever height DialogHost gives it, and an empty itemList leaves an empty
                    // card.
                    LazyColumn(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Rows are keyed by position. Duplicate strings therefore give identical
                        // rows, and onConfirm cannot tell them apart.
                        items(itemList.size) { index ->
                            Box(
                                Modifier
                                    .clickableNoRipple {
                                        // Tapping a row only reports its text. The flag is not
                                        // cleared here, so the sheet stays open unless onConfirm
                                        // sets visible.value to false.
                                        onConfirm.invoke(itemList[index])
                                    }
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                                    .padding(vertical = 12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = itemList[index],
                                    modifier = Modifier.wrapContentHeight(),
                                    style = TextStyle(
                                        color = ThemeColors.gradientEnd,
                                        fontSize = 16.sp
                                    ),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }

                }
                // These 25dp separate the option card from the 60dp cancel card below it.
                Spacer(modifier = Modifier.height(25.dp))
                Box(
                    Modifier
                        .drawBehindDrawable(R.mipmap.bg_card)
                        .fillMaxWidth().height(60.dp)
                        .clickableNoRipple {
                            // The cancel card only clears the flag. Unlike a back press or an
                            // outside tap, it does not call onDismiss.
                            visible.value = false
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.cancel),
                        modifier = Modifier.wrapContentHeight(),
                        style = TextStyle(
                            color = ThemeColors.gradientEnd,
                            fontSize = 16.sp
                        ),
                        textAlign = TextAlign.Center
                    )
                }
                // The trailing 25dp keeps the cancel card clear of the bottom edge.
                Spacer(modifier = Modifier.height(25.dp))
            }
        }
    }
}

/**
 * This is a centered dialog with an optional custom slot. It has three separate exits: the Cancel
 * button calls onCancel, the confirm button calls onConfirm, and a back press or outside tap calls
 * onDismiss. All three clear visible first.
 */
@Composable
fun ConfirmDialog(
    title: String? = null,
    message: String? = null,
    content: (@Composable () -> Unit)? = null,
    onDismiss: (() -> Unit)? = {},
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    visible: MutableState<Boolean> = mutableStateOf(true),
    confirmText: String = stringResource(R.string.confirm),
    cancelText: String = stringResource(R.string.cancel)
) {
    // When the flag is false nothing is composed, and the Dialog window is removed along with it.
    if (visible.value) {
        // 普通确认框 - 使用自定义组件实现
        Dialog(onDismissRequest = {
            visible.value = false
            onDismiss?.invoke()
        }, properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )) {
            // 内部 Box 作为容器，不直接处理点击事件

            Box(
                Modifier
                    .drawBehindDrawable(R.mipmap.bg_confirm_center_card)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Children stack in this order: title, message, custom content and then the
                // buttons. Any null piece is skipped along with its padding.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Title
                    if (title != null) {
                        // The title style matches the one in BottomConfirmDialog, so the two
                        // dialogs look alike.
                        Text(
                            text = title,
                            modifier = Modifier.padding(bottom = 8.dp),
                            style = TextStyle(
                                color = ThemeColors.gradientEnd,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Normal
                            )
                        )
                    }

                    // Message
                    message?.let {
                        // Here the message is SemiBold with 16dp below it, compared with Normal
                        // weight and 20dp in the bottom-sheet version.
                        Text(
                            text = it,
                            modifier = Modifier.padding(bottom = 16.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }

                    // Content
                    if (content != null) {
                        // The content slot gets the full width with top-start alignment and 16dp
                        // of space before the buttons. The caller's composable decides its own
                        // height.
                        Box(
                            Modifier
                                .padding(bottom = 16.dp)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.TopStart
                        ) { content.invoke() }
                    }

                    // Action Buttons
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Cancel Button
                        AppTextButton(text = cancelText, onClick = {
                            visible.value = false
                            onCancel.invoke()
                        }, buttonStyle = ButtonStyle.secondary)
                        // The 40dp gap separates the Cancel and confirm buttons. Cancel uses the
                        // secondary style and confirm uses the default style of AppTextButton.
                        Spacer(modifier = Modifier.width(40.dp))
                        // Closing through the confirm button calls only onConfirm. Neither
                        // onCancel nor onDismiss runs on this path.
                        AppTextButton(text = confirmText, onClick = {
                            visible.value = false
                            onConfirm.invoke()
                        })
                    }
                }
            }
        }
    }
}

/**
 * Shows a modal spinner while state.isShowingDialog is true; whether back press and outside taps are
 * allowed is read from the same state.
 */
@Composable
fun LoadingDialogV2(state: LoadingState) {
    // The Dialog content is the shared DialogComposables.loadingLambda, so this function adds no
    // layout of its own.
    if (state.isShowingDialog) {
        // onDismissRequest does nothing, so back press and outside taps never change
        // state.isShowingDialog; the dialog stays until the owner of LoadingState sets it to false.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = state.dismissOnBackPress,
                dismissOnClickOutside = state.dismissOnClickOutside
            ),
            content = DialogComposables.loadingLambda
        )
    }
}

/**
 * This is an inline, non-modal banner placed in the caller's layout rather than in a dialog
 * window.
 */
@Composable
fun NetStateShow(state: NetState) {
    // One 35dp unit sets the sizes below: the outer area is 8 units (280dp) tall, the pill is 1
    // unit tall, and its corner radius is half a unit (17.5dp), which makes the ends fully round.
    val dp = 35.dp
    // While state.visible is false nothing is drawn and the 280dp area does not take up space.
    if (state.visible) {
        // The 280dp area centers the pill both vertically and horizontally over the full width.
        Box(
            modifier = Modifier
                .height(dp * 8)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {

            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The pill is fixed at 160dp wide over a half-transparent inboxColor background,
                // so longer status strings may wrap or be cut to fit that width.
                Box(
                    Modifier
                        .height(dp)
                        .width(160.dp)
                        .background(
                            ThemeColors.inboxColor.copy(0.5f),
                            RoundedCornerShape(dp / 2)
                        )
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center

                ) {
                    // The text comes only from state.connected: true shows the connected string
                    // and false shows the not-connected string, in white at 80% alpha.
                    Text(
                        if (state.connected) stringResource(id = R.string.network_connected) else stringResource(
                            id = R.string.network_not_connected
                        ), style = TextStyle(
                            fontSize = 13.sp,
                            color = ThemeColors.whiteColor.copy(alpha = 0.8f)
                        )
                    )
                }
            }

        }
    }
}
