/*
 * Renders a subscription screen with a looping, auto-advancing carousel of perks, a price card
 * shown only to non-members, a subscribe or expiry button, a restore-purchases link and a line of
 * tappable legal links. CyteTroPage reads membership from UserManager and the first subscription
 * offer from CoinRechargeViewModel2's state, then hands both to VipSubscriptionCard, which stacks
 * VipBanner, the price card and the buttons. VipBanner sits on LoopHorizontalPager, which fakes
 * endless paging by starting a very large pager in its middle and folding each page back to a real
 * index with floorMod, and it feeds the same folded index to Indicator. Taps leave the screen
 * through Navigator routes or PaymentViewModel calls.
 */
package cytetro

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.DateFormatter
import app.support.ToastHelper
import app.support.clickableNoRipple
import app.support.getStringResource
import app.user.PaymentViewModel
import app.user.UserManager
import app.user.UserStateManager
import app.ui.lazylist.CoinRechargeViewModel2
import apierror.NetworkMonitor
import config.AppConfig

import com.lanrezo.R
import com.lanrezo.data.models.CoinsListResult
import com.lanrezo.ui.pages.home.me.vip.CyteTroViewModel

import kotlinx.coroutines.launch

import ui.theme.AppTextButton
import ui.theme.AppBar
import ui.theme.AutoPager
import ui.theme.ImageComponents.OkImage
import ui.theme.floorMod
import ui.theme.ThemeColors

/**
 * Draws a pill-shaped track count segments wide and a filled segment offset by index segments. For
 * example, with count 4 and index 2 the track is 108dp wide and the fill starts at 54dp. Callers
 * pass an index already folded into 0 until count.
 */
@Composable
private fun Indicator(
    index: Int = 0,
    count: Int = 4,
    modifier: Modifier = Modifier
) {
    // Width of one segment; the track's total width and the fill's offset are both multiples of
    // it.
    val width = 27.dp
    val height = 8.dp
    // 边框颜色
    val borderGradient = Brush.horizontalGradient(listOf(Color(0XFF6722EB), Color(0XFF9849D7)))
    // 边框
    Box(
        modifier = modifier
            .size(width = width * count, height = height)
            .border(1.dp, brush = borderGradient, shape = RoundedCornerShape(50))
    ) {
        // 没有状态的下 border 已经包含边框颜色，当前只显示一个形状即可
        Box(
            modifier = Modifier
                .padding(start = width * index)
                .size(width = width, height = height)
                .background(
                    brush = borderGradient,
                    shape = RoundedCornerShape(50)
                )
        )
    }
}

/**
 * Wraps HorizontalPager so swiping appears endless in both directions over pageCount real items,
 * and shows a page indicator when there is more than one item. The content lambda receives the
 * real index, not the pager's page number, so callers can index straight into their own lists.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LoopHorizontalPager(
    pageCount: Int, // 真实的列表数量
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    pageSpacing: Dp = 0.dp,
    autoScrollMillis: Long = 5000L,
    content: @Composable PagerScope.(index: Int) -> Unit,
) {
    // 50000 is half of the 100000 virtual pages, so the user can swipe about 50000 pages either
    // way before reaching an end, and virtual page 50000 maps to real index 0.
    val initPageIndex = 50000
    val state = rememberPagerState(
        initialPage = initPageIndex // 初始位置设为一半
    ) { 100000 } // 设置为较大的数，实现无限循环
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // key = { it } keys each virtual page by its own page number, so two pages showing the
        // same real item still stay distinct to the pager.
        HorizontalPager(
            state = state,
            modifier = modifier,
            contentPadding = contentPadding,
            pageSpacing = pageSpacing,
            key = { it }
        ) { page ->
            // 计算实际的索引
            val realIndex = (page - initPageIndex).floorMod(pageCount)
            // floorMod keeps the result in 0 until pageCount even left of the start; for example,
            // page 49999 with pageCount 3 gives -1 floorMod 3 = 2, the last item.
            content(realIndex)
        }
        // 底部指示器
        Spacer(modifier = Modifier.height(21.dp))
        // A single item shows no indicator, but the 21dp spacer above is still laid out.
        if (pageCount > 1) {
            // currentPage is folded the same way as the content index, so the highlighted segment
            // always matches the visible item.
            val currentIndex = (state.currentPage - initPageIndex).floorMod(pageCount)
            Indicator(currentIndex, pageCount)
        }
        // 自动滚动
        AutoPager(state, pageCount = pageCount)
    }
}

/**
 * Builds one centred sentence that alternates dimmed plain text with white link text. Each link
 * carries a string annotation whose tag and value equal its own localized label, so the click
 * handler identifies a link by comparing the annotation's item with those same strings.
 */
@Composable
fun SubscriptionDesc() {
    val cancelSubscription = stringResource(R.string.cancel_subscription)
    val termsOfService = stringResource(R.string.text_terms_step_2)
    val privacyPolicy = stringResource(R.string.text_terms_step_4)
    val annotatedString = buildAnnotatedString {
        withStyle(SpanStyle(color = Color.White.copy(0.47f), fontSize = 14.sp)) {
            append(stringResource(R.string.text_vip_check_step_1))
        }
        withStyle(SpanStyle(color = ThemeColors.whiteColor, fontSize = 14.sp)) {
            pushStringAnnotation(tag = cancelSubscription, annotation = cancelSubscription)
            append(cancelSubscription)
        }
        withStyle(SpanStyle(color = Color.White.copy(0.47f), fontSize = 14.sp)) {
            append(stringResource(R.string.text_vip_check_step_2))
        }
        withStyle(SpanStyle(color = ThemeColors.whiteColor, fontSize = 14.sp)) {
            pushStringAnnotation(tag = termsOfService, annotation = termsOfService)
            append(termsOfService)
        }
        withStyle(SpanStyle(color = Color.White.copy(0.47f), fontSize = 14.sp)) {
            append(stringResource(R.string.text_terms_step_3))
        }
        withStyle(SpanStyle(color = ThemeColors.whiteColor, fontSize = 14.sp)) {
            pushStringAnnotation(tag = privacyPolicy, annotation = privacyPolicy)
            append(privacyPolicy)
        }
    }
    // Taps on plain text find no annotation and do nothing. For a link, the network check runs
    // first, so offline taps only show a toast and never navigate.
    ClickableText(
        text = annotatedString,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        style = TextStyle.Default.copy(textAlign = TextAlign.Center),
        onClick = { offset ->
            annotatedString.getStringAnnotations(offset, offset).firstOrNull()?.let { annotation ->
                AppLogger.error("Clicked on ${annotation.item}")
                if (!NetworkMonitor.isConnected()) {
                    ToastHelper.showToast(R.string.network_not_connected)
                    return@ClickableText
                }
                // The subscription-management link opens in the WebView route without a title,
                // while the two legal pages also pass a localized title.
                if (annotation.item == cancelSubscription) {
                    Navigator.navigateTo(Route.WebView.buildRoute("https://play.google.com/store/account/subscriptions"))
                }
                if (annotation.item == termsOfService) {
                    Navigator.navigateTo(
                        Route.WebView.buildRoute("https://h5.vendor.example/termConditions.html", getStringResource(R.string.tnc))
                    )
                }
                if (annotation.item == privacyPolicy) {
                    Navigator.navigateTo(
                        Route.WebView.buildRoute("https://h5.vendor.example/privacyPolicy.html", getStringResource(R.string.privacy_policy))
                    )
                }
            }
        }
    )
}

/**
 * The image and title lists are parallel, so index i pairs an image with its tip. In the review
 * package the third entry is dropped from both lists together, which leaves three pages and keeps
 * the pairs aligned.
 */
@Composable
fun VipBanner(isDialog: Boolean = false) {
    // Mutable lists are needed for removeAt. They are rebuilt on every recomposition, so the
    // removal always starts from the full four-item list and cannot remove a second item.
    val imageMipmapList = mutableListOf(R.mipmap.vip_icon_2, R.mipmap.vip_icon_1, R.mipmap.vip_icon_3, R.mipmap.vip_icon_4)
    val titleTextList = mutableListOf(R.string.vip_tip_2, R.string.vip_tip_1, R.string.vip_tip_3, R.string.vip_tip_4) // VIP标题会员内容
    if (UserStateManager.isReviewPackage()) {
        // 审核包中移除第三项
        imageMipmapList.removeAt(2)
        titleTextList.removeAt(2)
    }
    LoopHorizontalPager(
        pageCount = imageMipmapList.size,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        pageSpacing = 16.dp,
    ) { index ->
        VipBannerImg(imageMipmapList[index], titleTextList[index], isDialog)
    }
}

/**
 * Shows one carousel page, an image above a tip string. Dialog use shrinks the image from 160dp to
 * 140dp and the gap from 34dp to 15dp. The url parameter goes straight to OkImage, and here it
 * receives mipmap resource ids.
 */
@Composable
fun VipBannerImg(url: Any, textResId: Int, isDialog: Boolean = true) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OkImage(
            url,
            modifier = Modifier.size(if (isDialog) 140.dp else 160.dp),
            contentScale = ContentScale.Fit,
            alignment = Alignment.Center,
            contentDescription = "banner",
        )
        Spacer(modifier = Modifier.height(if (isDialog) 15.dp else 34.dp))
        Text(
            text = stringResource(textResId),
            style = ThemeColors.subtitleStyle
        )
    }
}

@Composable
fun CyteTroPage(
    model: CyteTroViewModel = viewModel(),
) {
    // Membership is read once per composition and passed down as a plain flag.
    val isVip = UserManager.isVip()
    val uiState = CoinRechargeViewModel2.state.value
    // Only the first entry of the subscription list is offered. When the list is missing or empty, payment
    // is null, the card shows fallback values, and subscribing does nothing.
    val payment = uiState.subscriptionCoins?.firstOrNull()
    Scaffold(
        topBar = { AppBar(title = "") },
        content = { paddingValues ->
            val scrollState = rememberScrollState()
            Box(modifier = Modifier.fillMaxSize()) {
                // Drawn first inside the Box, so the scrolling column paints over this full-screen
                // background.
                OkImage(
                    R.mipmap.bg_subscription,
                    modifier = Modifier
                        .fillMaxSize()
                )
                // Only the scaffold's top inset is applied here; the bottom inset is handled by
                // the navigationBarsPadding spacer at the end of the column.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = paddingValues.calculateTopPadding())
                        .verticalScroll(scrollState),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(50.dp))
                    VipSubscriptionCard(isVip = isVip, payment, false)
                    // Members see no price card, so they get a taller gap here before the legal
                    // text.
                    Spacer(modifier = Modifier.height(if (!isVip) 40.dp else 255.dp))
                    SubscriptionDesc()
                    Spacer(modifier = Modifier.navigationBarsPadding().height(34.dp))
                }
            }
        }
    )
}

/**
 * The isVip parameter only decides whether the price card appears. The button's label and click
 * check query UserManager.isVip() directly, so they follow the manager's current state rather than
 * the passed flag.
 */
@Composable
fun VipSubscriptionCard(
    isVip: Boolean,
    payment: CoinsListResult?,
    isDialog: Boolean,
) {
    Column(
        modifier = Modifier
            .wrapContentSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Vip Banner
        VipBanner(isDialog)
        Spacer(modifier = Modifier.height(30.dp))
        if (isVip.not()) {
            Box(
                modifier = Modifier
                    .size(width = 255.dp, height = 102.dp)
                    .background(
                        brush = Brush.linearGradient(listOf(Color(0XFFF2D28B), Color(0XFFCAA462))),
                        shape = RoundedCornerShape(26.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        OkImage(R.mipmap.ic_vip_coin, modifier = Modifier.size(32.dp))
                        Spacer(modifier = Modifier.width(10.dp))
                        // When payment or exchangeCoin is null, the literal "1200" is shown;
                        // otherwise the value is passed through toInt before it is turned into
                        // text.
                        val exchangeCoin = payment?.exchangeCoin?.toInt()?.toString() ?: "1200"
                        Text(
                            text = exchangeCoin,
                            style = ThemeColors.subtitleStyle.copy(fontSize = 20.sp)
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // The price falls back in three steps: showPrice if present, else "$" followed
                    // by price, else "$9.99" when there is no payment at all.
                    Text(
                        text = stringResource(R.string.vip_price_show, payment?.showPrice ?: "$${payment?.price ?: 9.99}"),
                        style = ThemeColors.subtitleStyle.copy(fontSize = 20.sp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(if (isDialog) 35.dp else 40.dp))
        }
        val coroutineScope = rememberCoroutineScope()
        // Members see their expiry date formatted as yyyy-MM-dd; others see the subscribe label.
        // The click starts a purchase only for a non-member when an offer exists, and does nothing
        // otherwise.
        AppTextButton(
            text = if (UserManager.isVip()) stringResource(R.string.valid_until, DateFormatter.format(UserManager.vipExpiryMillis(), "yyyy-MM-dd")) else stringResource(R.string.subscribe),
            onClick = {
                if (UserManager.isVip().not() && payment != null) {
                    // The purchase runs in a scope tied to this composable, so it is cancelled if
                    // the card leaves composition. The offer is converted with the default pay
                    // source and sType 1.
                    coroutineScope.launch {
                        PaymentViewModel.payWithGooglePlay(payment.toPayModel(AppConfig.defaultPaySource(), sType = 1))
                    }
                }
            },
            width = -1,
            height = 48,
            textStyle = ThemeColors.titleSmallStyle,
            contentPadding = PaddingValues(horizontal = 20.dp),
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = stringResource(R.string.restore_purchase),
            modifier = Modifier.clickableNoRipple {
                // Restoring purchases shows a loading state and, unlike the legal links, runs
                // without a network check first.
                PaymentViewModel.refreshPurchases(showLoading = true)
            },
            style = ThemeColors.bodySmallStyle,
        )
    }
}
