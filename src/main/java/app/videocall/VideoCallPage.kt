/*
 * Two composables for calls: a full-screen call preview and a small price label. The preview reads
 * the broadcaster and call type from CallViewModel and the live call from CallStateHolder's
 * callState. It draws the cropped avatar behind a 50% black layer, the profile in the middle and
 * the call buttons at the bottom. Answering goes through checkAgroPermission before
 * CallStateHolder.pickUp.
 */
package app.videocall

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.support.clickableNoRipple
import app.user.CallStateHolder
import com.lanrezo.R
import com.lanrezo.data.arguments.TypeEnum
import com.lanrezo.ui.pages.call.CallViewModel
import ui.theme.ImageComponents
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission

// Call preview: the peer while dialing (callOut) or ringing (callIn); hang up, or answer an incoming call.
@Composable
fun VideoCallPage(viewModel: CallViewModel = hiltViewModel()) {
    val state = viewModel.state.value
    val broadcaster = state.broadcaster
    val call = CallStateHolder.callState.collectAsState().value
    // onAnswer is what checkAgroPermission returns for a block that passes its argument to
    // CallStateHolder.pickUp. The answer button only invokes onAnswer.
    val onAnswer = checkAgroPermission { CallStateHolder.pickUp(it) }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        ImageComponents.OkImage(data = broadcaster?.avatarUrl, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)))
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            ImageComponents.CircleImage(url = broadcaster?.avatarUrl ?: "", size = 100.dp)
            Text(broadcaster?.nickname ?: "", Modifier.padding(top = 12.dp), style = ThemeColors.titleSmallStyle)
            // A missing age or country prints as empty text, so this line can show only spaces.
            Text("${broadcaster?.age ?: ""}  ${broadcaster?.country ?: ""}", style = ThemeColors.bodyStyle)
        }
        Row(Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp), horizontalArrangement = Arrangement.spacedBy(80.dp)) {
            // Hang-up calls hangUpLocal only while the call state has a channel; without one the
            // tap does nothing.
            Image(
                painterResource(R.drawable.ic_hand_up), stringResource(R.string.hand_up),
                Modifier.size(64.dp).clickableNoRipple { call.channel?.let { CallStateHolder.hangUpLocal() } }
            )
            // The answer button appears only for an incoming call (callIn), so outgoing calls show
            // the hang-up button alone.
            if (state.type == TypeEnum.callIn) {
                Image(painterResource(R.drawable.ic_call), "answer", Modifier.size(64.dp).clickableNoRipple { onAnswer() })
            }
        }
    }
}

// Price of a call: "Free", or the coin icon and "<price>/min".
@Composable
fun PriceHintText(isFree: Boolean, price: Int, iconSize: Dp = 16.dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // When the call is free, no coin icon is drawn and the label is the free string. Otherwise
        // price fills price_per_min; for example, 60 is passed in as the text "60".
        if (!isFree) Image(painterResource(R.mipmap.ic_coin_det_coin_mini), null, Modifier.size(iconSize))
        Text(if (isFree) stringResource(R.string.free) else stringResource(R.string.price_per_min, price.toString()), style = ThemeColors.labelStyle)
    }
}
