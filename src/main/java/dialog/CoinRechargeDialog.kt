package dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import app.support.clickableNoRipple
import app.ui.lazylist.CoinRechargeViewModel2
import app.user.PayChannelLogic
import app.user.PaymentViewModel
import app.userinit.AppScope
import com.lanrezo.R
import com.lanrezo.data.models.PaymentArgs
import com.lanrezo.ui.pages.dialog.PaymentChannelViewModel
import kotlinx.coroutines.launch
import ui.theme.AppTextButton
import ui.theme.ImageComponents
import ui.theme.ThemeColors

/**
 * Pay-channel chooser shown when getPayChannel returns several channels; the chosen channel
 * creates the order for paymentArgs.
 */
@Composable
fun CoinRechargeDialog(paymentArgs: PaymentArgs, model: PaymentChannelViewModel = hiltViewModel()) {
    val channels = PayChannelLogic.getState().value.coinPayChannelGetResult?.channelList.orEmpty()
    val selected = model.channelState.collectAsState().value.channelIndex
    LaunchedEffect(paymentArgs) { model.setChannelIndex(PayChannelLogic.getLastPaymentIndex().coerceAtLeast(0)) }
    Dialog(onDismissRequest = { CoinRechargeViewModel2.dismissPayment() }) {
        Column(
            Modifier.fillMaxWidth().background(ThemeColors.placeholderColor, RoundedCornerShape(16.dp)).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.recharge), style = TextStyle(fontSize = 18.sp, color = Color.White))
            Spacer(Modifier.height(12.dp))
            channels.forEachIndexed { index, channel ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 4.dp)
                        .border(1.dp, if (index == selected) ThemeColors.accentColor else Color.Transparent, RoundedCornerShape(8.dp))
                        .clickableNoRipple { model.setChannelIndex(index) }.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    ImageComponents.OkImage(data = channel.iconUrl, modifier = Modifier.size(28.dp))
                    Spacer(Modifier.width(10.dp))
                    Text(channel.title ?: channel.payChannel, Modifier.weight(1f), style = TextStyle(fontSize = 15.sp, color = Color.White))
                    val ratio = channel.getCoinRatio(paymentArgs)
                    if (ratio > 0) Text("+$ratio%", style = TextStyle(fontSize = 13.sp, color = ThemeColors.accentColor))
                }
            }
            Spacer(Modifier.height(12.dp))
            AppTextButton(text = stringResource(R.string.confirm), modifier = Modifier.fillMaxWidth(), onClick = {
                val channel = channels.getOrNull(selected) ?: return@AppTextButton
                if ((channel.payChannel == "GP" || channel.payChannel == "IAP") && PayChannelLogic.isStrongGuideSwitched()) return@AppTextButton
                CoinRechargeViewModel2.dismissPayment()
                AppScope.scope.launch { PaymentViewModel.createRechargeOrder(paymentArgs, channel) }
            })
        }
    }
}
