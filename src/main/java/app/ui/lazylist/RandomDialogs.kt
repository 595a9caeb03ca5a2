/*
 * Shows a modal Compose dialog after a random match either ends without an opponent
 * (RandomMissDialog) or fails (RandomFailDialog), and both use the same layout. Each one puts a
 * card column in a Box and then draws an icon at top center. The icon comes later in the Box, so
 * it paints over the card, and a top spacer shifts the card down so the icon sits across its upper
 * edge. The confirm button launches a coin list reload in AppScope.scope and then calls onConfirm
 * without waiting for the reload. Whether the dialog exists depends only on showDialog, which the
 * caller owns.
 */
package app.ui.lazylist

import app.userinit.AppScope
import kotlinx.coroutines.launch

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.support.drawBehindDrawable
import com.lanrezo.R
import ui.theme.AppTextButton
import ui.theme.ThemeColors

/**
 * 随机匹配"未匹配到对手"提示弹窗
 * @param showDialog 是否显示弹窗
 * @param tips 提示文字
 * @param buttonText 按钮文字
 * @param onConfirm 按钮点击回调
 * @param onDismiss 弹窗关闭回调
 */
@Composable
fun RandomMissDialog(
    tips: String = stringResource(R.string.tips_random_miss),
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    showDialog: Boolean = false,
    buttonText: String = stringResource(R.string.ok)
) {
    // Nothing is composed while showDialog is false. Back press and outside taps are both disabled
    // below, so the dialog stays open until the caller sets showDialog to false.
    if (showDialog) {
        // Turning off usePlatformDefaultWidth drops the platform width limit, so the fillMaxWidth
        // below spans the window minus 20dp of padding on each side.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // TopCenter places the Image, composed after the Column, at the top middle. The Column
            // fills the width, so its Start alignment has no visible effect on the card.
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .wrapContentHeight()
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Pushes the card down 74dp, so the 155dp-tall icon overlaps the card's top by
                    // 81dp (155 - 74).
                    Spacer(modifier = Modifier.height(74.dp))
                    Box(
                        modifier = Modifier
                            .drawBehindDrawable(R.mipmap.bg_card)
                            .wrapContentHeight()
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The 27dp padding plus the 62dp spacer puts the tips text 89dp below the
                        // card top, just clear of the 81dp icon overlap.
                        Column(
                            modifier = Modifier.fillMaxWidth()
                                .padding(27.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Spacer(modifier = Modifier.height(62.dp))
                            // The tips text wraps and centers within the card width left after the
                            // 27dp padding on each side.
                            Text(
                                text = tips,
                                modifier = Modifier.padding(bottom = 25.dp),
                                textAlign = TextAlign.Center,
                                style = ThemeColors.bodyBoldStyle
                            )
                            // remember is keyed on onConfirm, so the click lambda is rebuilt only
                            // when a new onConfirm is passed and recompositions otherwise hand
                            // AppTextButton the same instance.
                            AppTextButton(
                                text = buttonText,
                                onClick = remember(onConfirm) {
                                    {
                                        // The reload runs in the app-wide scope, so it is not
                                        // cancelled when this dialog leaves composition, and it
                                        // runs alongside onConfirm.
                                        AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList(false) }
                                        // Runs as soon as launch returns, before the coin list
                                        // load has finished.
                                        onConfirm()
                                    }
                                },
                                width = 135,
                                height = 48
                            )
                        }
                    }
                }
                // 顶部图标
                Image(
                    painter = painterResource(id = R.mipmap.ic_random_miss),
                    contentDescription = "random_miss",
                    modifier = Modifier.size(width = 152.dp, height = 155.dp)
                )
            }

        }
    }
}


/**
 * 随机匹配失败弹窗
 * @param showDialog 是否显示弹窗
 * @param tips 提示文字
 * @param buttonText 按钮文字，默认"领取金币"
 * @param onConfirm 按钮点击回调
 * @param onDismiss 弹窗关闭回调
 */
@Composable
fun RandomFailDialog(
    tips: String = stringResource(R.string.tips_random_fail),
    onDismiss: () -> Unit = {},
    onConfirm: () -> Unit = {},
    showDialog: Boolean = false,
    buttonText: String = stringResource(R.string.get_coins)
) {
    // The same visibility rule applies as in RandomMissDialog: only clearing showDialog closes
    // this dialog.
    if (showDialog) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .wrapContentHeight()
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A 70dp spacer here against the 155dp icon gives an 85dp overlap with the
                    // card top.
                    Spacer(modifier = Modifier.height(70.dp))
                    Box(
                        modifier = Modifier
                            .drawBehindDrawable(R.mipmap.bg_card)
                            .wrapContentHeight()
                            .fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The 27dp padding plus the 65dp spacer leaves 92dp before the title,
                        // which clears the 85dp overlap.
                        Column(
                            modifier = Modifier.fillMaxWidth()
                                .padding(27.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Spacer(modifier = Modifier.height(65.dp))
                            // The title always comes from the match_failure resource; only the
                            // message below it follows the tips parameter.
                            Text(
                                text = stringResource(R.string.match_failure),
                                modifier = Modifier.padding(bottom = 20.dp),
                                textAlign = TextAlign.Center,
                                style = TextStyle(color = ThemeColors.surface, fontSize = 20.sp, fontWeight = FontWeight.W600)
                            )
                            // Combined with the title's 20dp bottom padding, this makes a 30dp gap
                            // before the tips text.
                            Spacer(modifier = Modifier.height(10.dp))
                            Text(
                                text = tips,
                                modifier = Modifier.padding(bottom = 25.dp),
                                textAlign = TextAlign.Center,
                                style = ThemeColors.bodyBoldStyle
                            )
                            // Handles clicks the same way as RandomMissDialog: reload coins in
                            // AppScope.scope, then call onConfirm.
                            AppTextButton(
                                text = buttonText,
                                onClick = remember(onConfirm) {
                                    {
                                        // The load is fire-and-forget, so any result or failure of
                                        // the reload is not seen by this dialog.
                                        AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList(false) }
                                        onConfirm()
                                    }
                                },
                                width = 135,
                                height = 48
                            )
                        }
                    }
                }
                // 顶部图标
                Image(
                    painter = painterResource(id = R.mipmap.ic_random_fail),
                    contentDescription = "random_miss",
                    modifier = Modifier.size(width = 152.dp, height = 155.dp)
                )
            }

        }
    }
}
