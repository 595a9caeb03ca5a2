/*
 * Builds the random-match tab in Compose: a stretched background, a coin pill with a subscription
 * icon, a tip line, a ring of pulsing match avatars around a central tap area, and a match button
 * with a price label. The tip, avatar slots and avatar users all come from the view model's
 * playback state, so a new playback value redraws them. Both the central tap area and the bottom
 * button call the same wrapped callback that ends in refreshMatch. The Lottie layer and the avatar
 * pulsing depend on Navigator reporting page level 2 with the home route current, and each
 * avatar's effect stops its pulse when that changes or the avatar leaves composition.
 */
package match

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch

import com.lanrezo.R
import com.lanrezo.ui.pages.home.match.TabMatchViewModel
import ui.theme.AppTextButton
import ui.theme.LottieView
import ui.theme.ImageComponents.OkImage
import ui.theme.ThemeColors
import ui.theme.checkAgroPermission
import config.AppConfig
import app.data.translate.LanguageManager
import app.support.clickableNoRipple
import app.route.Navigator
import app.route.Route
import app.ui.lazylist.CoinRechargeViewModel2
import app.user.UserManager
import app.user.UserStateManager

@Composable
fun TabMatchPage(
    model: TabMatchViewModel = hiltViewModel(),
) {
    // Reading playback.value further down subscribes this composition, so each new playback value
    // recomposes the tip, the avatar ring and the avatar users together.
    val playback = model.playback.collectAsState()
    // Built once here and shared by the tap area and the bottom button, so both paths go through
    // the same checkAgroPermission wrapper before refreshMatch runs.
    val startClick: () -> Unit = checkAgroPermission { model.refreshMatch() }
    Box (
        Modifier
            .fillMaxSize()
            .background(ThemeColors.borderColor)
    ){
        // Drawn first in the Box, so it sits under the scrolling column; FillBounds stretches it
        // to the screen even if that distorts its aspect ratio.
        Image(
            painter = painterResource(R.mipmap.bg_random_match),
            contentDescription = "background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        val scrollState = rememberScrollState()
        // Scrolling is handled by verticalScroll, so the state both tracks the drag and moves the
        // content.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .padding(top = 20.dp)
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The coin pill and the subscription icon share one Box, with the icon pinned TopEnd,
            // so they sit at opposite ends of the same row.
            Box (
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)){
                UserCoinRound()
                OkImage(
                    data = R.mipmap.ic_subscribe,
                    modifier = Modifier
                        .size(33.dp)
                        .clickableNoRipple { CoinRechargeViewModel2.showVipSubscription() }
                        .align(Alignment.TopEnd)
                )
            }
            // The fixed 48dp height keeps the avatar ring below in the same place whatever length
            // the tip text has.
            Box(
                modifier = Modifier
                    .padding(start = 16.dp, top = 50.dp, end = 16.dp)
                    .height(48.dp)
            ) {
                Text(
                    text = playback.value.showTip,
                    style = ThemeColors.subtitleStyle,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Reading these Navigator state values during composition makes navigation changes
            // recompose this page; they feed both the Lottie condition and the keys of each
            // avatar's DisposableEffect.
            val navigator = Navigator
            val pageLevel = navigator.pageLevelState.intValue
            val currentPage = navigator.currentPageState.value
            // This scope lives as long as the page's composition, not as long as a single effect
            // run, so the infinite pulses launched in it keep going until scale.stop() is called
            // or the page leaves composition.
            val coroutineScope = rememberCoroutineScope()
            // A square of avatarSize dp; the central tap area fills it, and each avatar slot is
            // aligned inside it.
            Box (
                Modifier.size(size = model.avatarSize().dp)
            ){
                Box(
                    Modifier
                        .fillMaxSize()
                        .align(Alignment.Center)
                        .clickableNoRipple { startClick() },
                    contentAlignment = Alignment.Center
                ) {

                    if (pageLevel == 2 && currentPage == Route.Home.route) {
                        LottieView(
                            "lottie/ic_match_bg.json",
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.Center),
                        )
                    }
                    // Language code "ar" gives an offset of +18dp, every other language gives
                    // -18dp.
                    val position = when (LanguageManager.currentLanguageCode()) {
                        "ar" ->  18
                        else -> -18
                    }
                    OkImage(
                        data = R.mipmap.ic_match_bg_center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .offset(x = position.dp)
                    )
                }
                // matchUserList is read with the same index as matchRectList, so it must have at
                // least as many entries or the lookup below throws.
                playback.value.matchRectList.forEachIndexed { index, item ->
                    Box(
                        Modifier.size(size = (model.avatarSize() / 2).dp).align(item.alignment),
                        contentAlignment = Alignment.Center
                    ) {
                        val user = playback.value.matchUserList[index]
                        // These remembers have no key, so the scale and flag stay with the slot
                        // position in the loop, not with a particular user.
                        val scale = remember { Animatable(1f) }
                        val isAnimating = remember { mutableStateOf(false) }
                        // Size scales with the pulse: an item width of 40 at scale 2 gives 80dp.
                        // The offset then moves the image, and the clip makes the image and its
                        // tap area round.
                        OkImage(
                            data = user.avatarMiddleThumbUrl,
                            modifier = Modifier
                                .size(size = item.width.dp * scale.value)
                                .align(Alignment.Center)
                                .offset(
                                    x = item.x.dp,
                                    y = item.y.dp
                                )
                                .clip(RoundedCornerShape(50))
                                .clickableNoRipple {
                                    Navigator.navigateTo(Route.UserDetail.routeForUser(user.userId))
                                }
                        )
                        // Runs again whenever currentPage or pageLevel changes; before each new
                        // run, the previous run's onDispose is called.
                        DisposableEffect(currentPage, pageLevel) {
                            if (pageLevel == 2 && currentPage == Route.Home.route) {
                                isAnimating.value = true
                                // With an infiniteRepeatable spec, animateTo does not finish on
                                // its own. Reverse mode swings the scale from 1 to 2 over 1000 ms
                                // and back, until stop() or cancellation.
                                coroutineScope.launch {
                                    scale.animateTo(
                                        targetValue = 2f,
                                        animationSpec = infiniteRepeatable(
                                            animation = tween(1000, easing = LinearOutSlowInEasing),
                                            repeatMode = RepeatMode.Reverse
                                        )
                                    )
                                }
                            } else {
                                // The flag lets the stop run only after a pulse was started, so
                                // leaving the page twice does not launch a second stop.
                                if (isAnimating.value) {
                                    coroutineScope.launch {
                                        scale.stop()
                                    }
                                    isAnimating.value = false
                                }
                            }
                            // onDispose cannot suspend, so stop() is launched on the page scope;
                            // it fires when the keys change and when the avatar slot leaves
                            // composition.
                            onDispose {
                                if (isAnimating.value) {
                                    isAnimating.value = false
                                    coroutineScope.launch {
                                        scale.stop()
                                    }
                                }
                            }
                        }
                    }
                }

            }
            Spacer(modifier = Modifier.height(30.dp))
            AppTextButton(
                text = stringResource(id = R.string.random_match), onClick = { startClick() })
            // Free when residueFreeCallTimes is above 0. A null count or null strategy data counts
            // as 0, so the per-minute price shows, using femaleCoins or 9 when that is missing.
            // For example, 0 free calls with femaleCoins 12 formats coins_pp_minute with 12.
            val state = UserStateManager.getState.strategyData
            val price = if (state?.flashChatConfig?.residueFreeCallTimes ?: 0 > 0) stringResource(
                R.string.free
            ) else stringResource(R.string.coins_pp_minute, state?.genderMatchCoin?.femaleCoins ?: 9)
            Text(text = price, modifier = Modifier.padding(top = 10.dp), style = ThemeColors.labelStyle)
        }
    }

}

/**
 * Reads the coin balance once per composition and shows it next to a coin icon; tapping the
 * rounded pill opens the recharge dialog with the default pay source.
 */
@Composable
fun UserCoinRound(){
    val coins = UserManager.availableCoins()
    Row (
        modifier = Modifier
            .padding(end = 16.dp)
            .border(1.dp, Color.White, shape = RoundedCornerShape(50))
            .padding(horizontal = 9.dp, vertical = 3.dp)
            .clickableNoRipple { CoinRechargeViewModel2.showRechargeDialog(AppConfig.defaultPaySource()) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ){
        Image(
            painter = painterResource(R.mipmap.ic_mine_coin),
            contentDescription = "background",
            modifier = Modifier.size(17.dp, 16.dp)
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = coins.toString(), style = ThemeColors.subtitleStyle)
    }
}
