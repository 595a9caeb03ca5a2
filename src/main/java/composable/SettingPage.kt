/*
 * Builds the settings screen from a Scaffold. The bottom bar holds log-out and delete-account
 * actions, and the body shows the user ID row and a card of three toggles. Toggle positions come
 * from the SettingViewModel's collected UI state, and every change goes back through model
 * setters. Neither the switches nor the buttons hold the setting values themselves. Logging out
 * and deleting the account are refused while the shared call state reports an incoming call.
 * Turning on either do-not-disturb switch first goes through a confirmation dialog, while turning
 * one off applies at once.
 */
package composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.support.ToastHelper
import app.support.clickableNoRipple
import app.user.CallStateHolder
import app.user.CallStatus
import app.user.UserManager
import com.lanrezo.R
import com.lanrezo.ui.pages.setting.SettingViewModel
import ui.theme.AppSwitch
import ui.theme.AppTextButton
import ui.theme.Line
import ui.theme.ThemeColors
import ui.theme.BottomConfirmDialog
import ui.theme.ConfirmDialog

@Composable
fun SettingPage(model: SettingViewModel = hiltViewModel()) {
    Scaffold(
        topBar = SettingComposables.settingLambda,
        bottomBar = {
            Column(
                modifier = Modifier.padding(horizontal = 18.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Holds whether the delete dialog is shown, and remember keeps it across
                // recompositions. The MutableState object itself is passed to the dialog, so the
                // dialog and the delete text's click handler share one flag.
                val deleteAccountDialogState = remember { mutableStateOf(false) }
                // deleteAccount is only reached from this dialog's confirm callback, so tapping
                // the delete text never deletes the account directly.
                ConfirmDialog(
                    message = stringResource(R.string.delete_account_confirm),
                    onConfirm = {
                        model.deleteAccount()
                    }, visible = deleteAccountDialogState,
                )
                // Reads the call status when tapped rather than when composed, so the check uses
                // the status at the moment of the click. Only the incomingCall status blocks
                // logout; any other status lets it proceed.
                AppTextButton(stringResource(R.string.log_out), onClick = {
                    if (CallStateHolder.callState.value.status == CallStatus.incomingCall) {
                        // Shows a toast and does nothing else, so the user stays signed in.
                        ToastHelper.showToast(R.string.please_end_the_call_first)
                    } else {
                        model.logout()
                    }
                }, width = -1, height = 47)
                // This text acts as the delete-account button and carries the same incoming-call
                // guard as log out.
                Text(
                    text = stringResource(R.string.delete_account), modifier = Modifier
                        .padding(top = 10.dp, bottom = 60.dp)
                        .clickableNoRipple {
                            // The guard runs before the dialog opens, so a blocked tap never shows
                            // the confirmation at all.
                            if (CallStateHolder.callState.value.status == CallStatus.incomingCall) {
                                ToastHelper.showToast(R.string.please_end_the_call_first)
                            } else {
                                // Only opens the dialog; the deletion itself waits for its confirm
                                // callback.
                                deleteAccountDialogState.value = true
                            }
                        }, style = TextStyle(
                        color = ThemeColors.sheetColor, fontWeight = FontWeight.W600,
                        fontSize = 14.sp
                    )
                )
            }

        }, content = {
            val settingUiState = model.uiState().collectAsState()
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, top = it.calculateTopPadding(), end = 16.dp, bottom = it.calculateBottomPadding()),
                contentAlignment = Alignment.TopStart
            ) {
                // One style is shared by the ID text and the three toggle labels, so changing it
                // restyles all four together.
                val textStyle = TextStyle(
                    color = ThemeColors.orangeColor, fontWeight = FontWeight.W400,
                    fontSize = 16.sp
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A rounded row showing the user ID, with the label at one end and the copy
                    // button at the other through SpaceBetween.
                    Row(
                        modifier = Modifier
                            .padding(top = 30.dp)
                            .height(48.dp)
                            .fillMaxWidth()
                            .background(
                                ThemeColors.accentColor,
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // When userInfo is null, the Kotlin string template renders this as
                        // "ID:null".
                        Text(
                            text = "ID:${UserManager.state.value.userInfo?.userId}",
                            style = textStyle
                        )
                        // CopyUserIdAction is an object implementing () -> Unit, so it is passed
                        // as the click handler directly. It reads the user ID at click time, not
                        // at composition.
                        AppTextButton(
                            stringResource(R.string.copy),
                            textStyle = TextStyle(
                                color = ThemeColors.orangeColor, fontWeight = FontWeight.W600,
                                fontSize = 16.sp
                            ),
                            width = 65,
                            height = 28,
                            onClick = CopyUserIdAction
                        )
                    }
                    // This rounded card groups the three toggle rows, with Line dividers between
                    // them.
                    Box(
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .background(
                                color = ThemeColors.accentColor,
                                shape = RoundedCornerShape(8.dp)
                            )
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                modifier = Modifier
                                    .height(48.dp)
                                    .fillMaxWidth()
                                    .padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = stringResource(R.string.auto_translate),
                                    style = textStyle
                                )
                                // Auto-translate has no confirmation step, so both on and off go
                                // straight to the model. The switch shows settingUiState, so its
                                // position follows whatever state the model publishes afterwards.
                                AppSwitch(
                                    width = 58.dp,
                                    height = 28.dp,
                                    checked = settingUiState.value.autoTranslate,
                                    onCheckedChange = {
                                        model.setAutoTranslate(it)
                                    }
                                )
                            }
                            // Separates the auto-translate row from the call do-not-disturb row.
                            Line()
                            // Visibility of the call do-not-disturb confirmation, which only the
                            // switch below sets to true.
                            val showDndCallDialogState = remember { mutableStateOf(false) }
                            // Confirming is the only path here that turns call do-not-disturb on.
                            BottomConfirmDialog(
                                message = stringResource(R.string.tips_do_not_disturb_call),
                                onConfirm = {
                                    model.setDndCall(true)
                                },
                                visible = showDndCallDialogState
                            )
                            Row(
                                modifier = Modifier
                                    .height(48.dp)
                                    .fillMaxWidth()
                                    .padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = stringResource(R.string.do_not_disturb_call),
                                    style = textStyle
                                )
                                // The checked value is read from dndCallEnabled and this code
                                // never sets it. Switching on therefore changes nothing until the
                                // dialog is confirmed, and if the dialog is dismissed no setter is
                                // called.
                                AppSwitch(
                                    width = 58.dp,
                                    height = 28.dp,
                                    checked = settingUiState.value.dndCallEnabled,
                                    onCheckedChange = {
                                        if (it) {
                                            // Opens the confirmation instead of enabling, so the
                                            // model is not told yet.
                                            showDndCallDialogState.value = true
                                        } else {
                                            // Turning off needs no confirmation and is applied
                                            // immediately.
                                            model.setDndCall(false)
                                        }
                                    }
                                )
                            }
                            // Separates the call row from the message do-not-disturb row.
                            Line()
                            // Visibility flag for the message do-not-disturb confirmation,
                            // separate from the call dialog's flag so the two dialogs open
                            // independently.
                            val showDndDialogState = remember { mutableStateOf(false) }
                            // Confirming calls setDndMessage(true), the only path here that turns
                            // message do-not-disturb on.
                            BottomConfirmDialog(
                                message = stringResource(R.string.tips_do_not_disturb_message),
                                onConfirm = {
                                    model.setDndMessage(true)
                                },
                                visible = showDndDialogState
                            )
                            Row(
                                modifier = Modifier
                                    .height(48.dp)
                                    .fillMaxWidth()
                                    .padding(horizontal = 10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text(
                                    text = stringResource(R.string.do_not_disturb_message),
                                    style = textStyle
                                )
                                // Works the same way as the call switch but reads
                                // dndMessageEnabled. Enabling waits for the dialog, while
                                // disabling goes straight to the model.
                                AppSwitch(
                                    width = 58.dp,
                                    height = 28.dp,
                                    checked = settingUiState.value.dndMessageEnabled,
                                    onCheckedChange = {
                                        if (it) {
                                            // Only opens the dialog; the setting is unchanged
                                            // until confirm.
                                            showDndDialogState.value = true
                                        } else {
                                            // Turning message do-not-disturb off skips the dialog.
                                            model.setDndMessage(false)
                                        }
                                    }
                                )
                            }
                        }
                    }

                }

            }
        })
}
