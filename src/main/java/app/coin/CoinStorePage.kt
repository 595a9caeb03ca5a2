/*
 * Renders the coin recharge store: a two-column grid of coin packs, the store page with
 * pull-to-refresh, a banner with two logos, and a tappable promo image. The coin packs are read
 * from the shared CoinRechargeViewModel2 state, while the selected index and the promo countdown
 * come from the CoinRechargeState passed in. Tapping a pack hands its list index and data to the
 * view model's selectItem, and that index is what currentIndex is compared against on the next
 * composition. CoinStorePage collects the store model's uiState, ties a pull-refresh state to
 * refreshCoins and hands the drawing to CoinStoreBody. The timer, the service row and both banners
 * are hidden whenever UserStateManager.isReviewPackage() is true.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package app.coin

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.lanrezo.R
import com.lanrezo.ui.pages.coin.CoinRechargeViewModel
import com.lanrezo.ui.pages.coin.CoinStoreViewModel
import config.AppConfig
import app.support.TimeFormat
import app.support.clickableNoRipple
import app.user.GuideNavigator
import app.user.UserManager
import app.user.UserStateManager
import app.ui.lazylist.CoinRechargeViewModel2
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import ui.theme.ImageComponents
import ui.theme.ThemeColors
import ui.theme.BoxT
import androidx.compose.foundation.layout.BoxScope
import java.util.Locale

/**
 * Lays out every coin pack as a fixed-size card, two per row, and highlights the card whose
 * position equals state.currentIndex. A tap passes that position, the coin, isPromo and paySource
 * to viewModel.selectItem.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CoinListFlow(
    state: CoinRechargeState,
    viewModel: CoinRechargeViewModel,
    isPromo: Boolean,
    paySource: String,
    showCustomService: Boolean = true,
    tabSelected: Int? = null
) {
    val countdown = state.promotionCountDown
    // The condition reduces to tabSelected != 0, and null counts as not 0. Invitation coins are
    // used only when that holds and rechargeType is not 0. Otherwise the list is coinsList
    // followed by subscriptionCoins. For example, tabSelected = 0 always gives the
    // regular-plus-subscription list, while tabSelected = null with rechargeType = 1 gives
    // invitationCoins. A null list becomes empty, so the grid can show nothing.
    val coins = if ((tabSelected == null || tabSelected != 0) && CoinRechargeViewModel2.state.value.rechargeType != 0) {
        CoinRechargeViewModel2.state.value.invitationCoins ?: emptyList()
    } else {
        (CoinRechargeViewModel2.state.value.coinsList ?: emptyList()) + (CoinRechargeViewModel2.state.value.subscriptionCoins ?: emptyList())
    }
    // The timer appears only outside the review package, only while the countdown is above zero,
    // and only if at least one pack has isPromotion exactly true; a null flag counts as false.
    val showTimer = !UserStateManager.isReviewPackage() && countdown > 0 && coins.any { it.isPromotion == true }
    val context = LocalContext.current
    val itemWidth = 166.dp
    // Every card, not only promotional ones, grows by 31dp when the timer is shown, so all cells
    // in the grid keep one height and the 18dp countdown chip fits.
    val itemHeight = if (showTimer) 141.dp else 110.dp
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // This underlined line is drawn only when paySource equals AppConfig.vipPaySource.
        if (paySource == AppConfig.vipPaySource) {
            Text(
                text = stringResource(R.string.recharge_become_vip),
                modifier = Modifier.clickableNoRipple { }.padding(vertical = 30.dp),
                style = ThemeColors.labelStyle.copy(textDecoration = TextDecoration.Underline)
            )
        }
        // At most two cards fit in a row, spaced evenly. The spacer added below for an odd count
        // stands in for the missing second card, so the last card stays in the left column instead
        // of being centred alone.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            maxItemsInEachRow = 2,
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalArrangement = Arrangement.Top
        ) {
            coins.forEachIndexed { index, coin ->
                val selected = (state.currentIndex.value == index)
                Box(
                    modifier = Modifier.padding(bottom = 10.dp).clickableNoRipple { viewModel.selectItem(index, coin, isPromo, paySource) },
                    contentAlignment = Alignment.TopStart
                ) {
                    // A selected card gets a 13% highlight tint and a 1dp highlight border with
                    // rounded corners. An unselected card gets a faint white fill and a zero-width
                    // border, so no outline shows.
                    Box(
                        modifier = Modifier
                            .width(itemWidth)
                            .height(itemHeight)
                            .background(if (selected) ThemeColors.highlight.copy(alpha = 0.13f) else ThemeColors.whiteColor.copy(alpha = 0.1f), shape = RoundedCornerShape(16.dp))
                            .border(width = if (selected) 1.dp else 0.dp, color = if (selected) ThemeColors.highlight else ThemeColors.overlayColor, shape = if (selected) RoundedCornerShape(16.dp) else RectangleShape)
                    ) {
                        Column(modifier = Modifier
                            .padding(top = 5.dp)
                            .width(itemWidth), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            // When a pack has no tags, a 20dp spacer takes the place of the
                            // hot-tag row, so the coin row starts at a similar height on every
                            // card.
                            if (coin.tags != null) {
                                Row(
                                    modifier = Modifier.padding(start = 10.dp).width(itemWidth),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Image(painterResource(R.mipmap.ic_coin_det_hot), "ic_coin_det_hot", modifier = Modifier.width(13.dp).height(15.dp))
                                    Spacer(Modifier.width(5.dp))
                                    Text(text = coin.tags!!, color = ThemeColors.badgeColor, fontSize = 14.sp, fontWeight = FontWeight.W600)
                                }
                            } else {
                                Spacer(Modifier.height(20.dp))
                            }
                            Spacer(Modifier.height(3.dp))
                            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                                // Type "99" marks a subscription pack: it gets the subscribe icon
                                // here and the VIP price format below.
                                val imageId = if (coin.type == "99") R.mipmap.ic_subscribe else R.mipmap.ic_coin_det_coin_mini
                                Image(painterResource(imageId), "ic_coin_det_coin_mini", modifier = Modifier.width(31.dp).height(30.dp))
                                Spacer(modifier = Modifier.width(10.dp))
                                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                        // A null exchangeCoin shows as 0, and toInt drops any
                                        // fraction. The "+N" extra coins appear only when
                                        // extraCoin is above zero.
                                        Text(text = "${(coin.exchangeCoin ?: 0).toInt()}", style = ThemeColors.titleStyle.copy(fontSize = 23.sp))
                                        if ((coin.extraCoin ?: 0) > 0) Text("+${coin.extraCoin ?: 0}", modifier = Modifier.padding(start = 5.dp), style = ThemeColors.bodySmallStyle)
                                    }
                                    Spacer(Modifier.height(3.dp))
                                    // The price text is chosen in three cases. A subscription uses
                                    // showPrice if set, otherwise "$" plus price (9.99 when null),
                                    // wrapped in vip_price_show. Any other pack with both price
                                    // and localPaymentPriceRupee goes through
                                    // UserManager.formatPrice, with priceRupee defaulting to 0f.
                                    // Everything else falls back to "$" plus price, so a null
                                    // price shows "$0.0".
                                    val priceText = if (coin.type == "99") {
                                        stringResource(R.string.vip_price_show, (coin.showPrice ?: "$${coin.price ?: 9.99}"))
                                    } else if (coin.price != null && coin.localPaymentPriceRupee != null) {
                                        UserManager.formatPrice(usdPrice = coin.price!!, gpPrice = coin.priceRupee ?: 0f, lpPrice = coin.localPaymentPriceRupee!!)
                                    } else {
                                        "$${coin.price ?: 0.0}"
                                    }
                                    Text(text = priceText, color = ThemeColors.whiteColor, fontSize = 12.sp, fontWeight = FontWeight.W400)
                                    Spacer(Modifier.height(5.dp))
                                }
                            }
                            // The countdown chip shows only on promotional cards and uses the same
                            // countdown value for all of them, formatted by TimeFormat.formatHms.
                            if (showTimer && coin.isPromotion == true) {
                                Box(modifier = Modifier.background(ThemeColors.busyColor, shape = RoundedCornerShape(9.dp)).width(86.dp).height(18.dp), contentAlignment = Alignment.Center) {
                                    Text(text = TimeFormat.formatHms(countdown), color = ThemeColors.whiteColor, fontSize = 10.sp, fontWeight = FontWeight.W600, lineHeight = 14.sp)
                                }
                            }
                        }
                    }
                    // The discount badge sits in the bottom-end corner of the outer box, with its
                    // top-end corner squared. The discount is a fraction, so 0.25 becomes
                    // "25%OFF"; toInt truncates the product.
                    if ((coin.discount ?: 0f) > 0f) {
                        Box(modifier = Modifier.height(21.dp).width(68.dp).background(ThemeColors.busyColor, shape = RoundedCornerShape(16.dp).copy(topEnd = CornerSize(0.dp))).align(Alignment.BottomEnd), contentAlignment = Alignment.Center) {
                            Text(text = "${((coin.discount ?: 0f) * 100f).toInt()}%OFF", color = ThemeColors.whiteColor, fontSize = 12.sp, fontWeight = FontWeight.W400, lineHeight = 17.sp)
                        }
                    }
                }
            }
            // Fills the empty cell next to an odd last item
            if (coins.size % 2 == 1) {
                Spacer(Modifier.size(itemWidth, itemHeight))
            }
        }
        // The customer-service row needs both the showCustomService flag and a non-review package.
        if (showCustomService && !UserStateManager.isReviewPackage()) {
            Row(modifier = Modifier.padding(top = 20.dp).clickableNoRipple { }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                ImageComponents.OkImage(R.drawable.ic_mine_item_service, Modifier.size(16.dp))
                Spacer(Modifier.width(10.dp))
                Text(text = stringResource(R.string.custom_service), style = ThemeColors.labelStyle)
            }
        }
    }
}

/**
 * Collects uiState once per composition, so every refresh of the state recomposes the whole page,
 * including the refresh indicator.
 */
@Composable
fun CoinStorePage(model: CoinStoreViewModel = hiltViewModel()) {
    val uiState = model.uiState.collectAsState().value
    val isRefreshing = uiState.isRefreshing
    // The pull-refresh indicator follows uiState.isRefreshing, so it stays visible until the model
    // clears that flag. remember(model) keeps one onRefresh lambda for each model instance across
    // recompositions.
    val animState = rememberPullRefreshState(
        isRefreshing,
        remember(model) { { model.refreshCoins() } }
    )

    Scaffold(
        topBar = { CoinStoreComposables.titleContent() }
    ) { innerPadding ->
        BoxT(Modifier.fillMaxSize().pullRefresh(animState)) {
            // innerPadding from the Scaffold is passed down so the body can keep clear of the top
            // bar.
            coinStoreContent(innerPadding, uiState, animState, model)
        }
    }
}

/**
 * Builds a new CoinStoreBody on each composition of this function and calls its invoke inside the
 * current BoxScope.
 */
@Composable
private fun BoxScope.coinStoreContent(contentPadding: PaddingValues, uiState: CoinRechargeState, animState: PullRefreshState, model: CoinStoreViewModel) {
    with(CoinStoreBody(contentPadding, uiState, model, animState)) { invoke() }
}

/**
 * Draws nothing in the review package. Otherwise it shows the app logo, a double arrow and a
 * second logo, with the app-name image and the given name on the row below.
 */
@Composable
fun RechargeBanner(logoUrl: String?, name: String, horizontal: Dp = 16.dp, modifier: Modifier = Modifier) {
    if (!UserStateManager.isReviewPackage()) {
        val shape = RoundedCornerShape(16.dp)
        Box(modifier.padding(horizontal = horizontal), contentAlignment = Alignment.TopStart) {
            // The gradient runs from the highlight colour at the top-left toward onPrimary, with
            // Offset.Infinite as its far end. The clip after the background keeps the content
            // inside the rounded shape.
            Box(modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(ThemeColors.highlight, ThemeColors.onPrimary), Offset.Zero, Offset.Infinite), shape)
                .clip(shape)
                .padding(10.dp), contentAlignment = Alignment.TopStart) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(R.mipmap.ic_app_logo),
                            contentDescription = "logo",
                            modifier = Modifier.size(59.dp)
                        )
                        Spacer(Modifier.width(52.dp))
                        Icon(ImageVector.vectorResource(R.drawable.ic_coin_det_double_arrow), "logo", tint = Color.White)
                        Spacer(Modifier.width(52.dp))
                        // A null or empty logoUrl falls back to the app logo, so the row keeps its
                        // three-part layout.
                        if (!logoUrl.isNullOrEmpty()) {
                            AsyncImage(model = logoUrl, contentDescription = "logo", modifier = Modifier.size(59.dp))
                        } else {
                            Image(
                                painter = painterResource(R.mipmap.ic_app_logo),
                                contentDescription = "logo",
                                modifier = Modifier.size(59.dp)
                            )
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                        Image(
                            painter = painterResource(R.mipmap.ic_user_migrate_app_name),
                            contentDescription = null,
                            modifier = Modifier.width(59.dp).height(18.dp)
                        )
                        // These three spacers add up to 130dp between the app-name image and the
                        // name text.
                        Spacer(Modifier.width(52.dp))
                        Spacer(Modifier.width(26.dp))
                        Spacer(Modifier.width(52.dp))
                        // Capitalizes the first letter of the name
                        val displayName = if (name.length > 1) {
                            // Only names longer than one character change: "bob" becomes "Bob",
                            // while "a" stays "a". Locale.ROOT keeps the result the same whatever
                            // the device language is.
                            name.substring(0, 1).uppercase(Locale.ROOT) + name.substring(1)
                        } else {
                            name
                        }
                        Text(
                            text = displayName,
                            modifier = Modifier.wrapContentWidth(),
                            textAlign = TextAlign.Center,
                            style = TextStyle(color = ThemeColors.whiteColor, fontSize = 16.sp, fontWeight = FontWeight.W600)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the promo banner image only outside the review package, and only when the banner state
 * reports a promo banner and promoBanner is not null.
 */
@Composable
fun StrongGuideBanner(padding: Dp = 17.dp, modifier: Modifier = Modifier) {
    val info = GuideNavigator.readonlyBannerState.value.promoBanner
    if (UserStateManager.isReviewPackage().not() && GuideNavigator.readonlyBannerState.value.containsPromoBanner() && info != null) {
        val shape = RoundedCornerShape(16.dp)
        val context = LocalContext.current
        // FillBounds stretches the picture to the full width and to 105dp, ignoring its aspect
        // ratio. The click passes the current context to GuideNavigator.checkAndShowStrongGuide.
        ImageComponents.OkImage(info.pic, modifier = modifier.padding(start = padding, end = padding, bottom = 20.dp).fillMaxWidth().height(105.dp).clip(shape).clickableNoRipple { GuideNavigator.checkAndShowStrongGuide(context) }, contentScale = ContentScale.FillBounds, alignment = Alignment.Center)
    }
}
