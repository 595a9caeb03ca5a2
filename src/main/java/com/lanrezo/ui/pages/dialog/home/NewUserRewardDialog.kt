/*
 * Shows a full-width promotional dialog for a coin package and lets the user buy it, close it, or
 * see how long the offer lasts. NewUserRewardDialog passes DismissAction and a confirm callback to
 * ContentOfNewUserRewardDialog. That function draws nothing unless the HomeDialogManager state
 * reports DialogType.RewardNewUserDiscount. Inside, stacked Boxes place text over background
 * images: the coin amounts, a struck-through original price beside the current price, a Buy button
 * that runs a remembered PayModelAction, a countdown, and a close button wired to CloseAction. The
 * remaining time comes from NewUserRewardViewModel's uiState, and a Hilt assisted factory builds
 * that view model from the same promotion data.
 */
package com.lanrezo.ui.pages.dialog.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanrezo.R
import app.dialog.migrate.DialogType
import app.dialog.migrate.HomeDialogManager
import app.support.TimeFormat
import app.support.clickableNoRipple
import app.user.UserManager
import com.lanrezo.data.models.promotion.CoinGoodsGetPromotionData
import ui.theme.ThemeColors

/**
 * Builds the dialog body from one promotion record. The default viewModel comes from
 * hiltViewModel, whose creationCallback hands coinGoodsGetPromotionData to
 * NewUserRewardViewModel.Factory.create, so the view model starts from the data being displayed.
 * Passing an explicit instance bypasses Hilt. onDismiss is wired only to the Dialog's dismiss
 * request (back press and outside tap). The close icon calls CloseAction instead, so replacing
 * onDismiss does not change what the close icon does.
 */
@Composable
fun ContentOfNewUserRewardDialog(
    coinGoodsGetPromotionData: CoinGoodsGetPromotionData,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
    viewModel: NewUserRewardViewModel = hiltViewModel(
        creationCallback = { factory: NewUserRewardViewModel.Factory ->
            factory.create(coinGoodsGetPromotionData)
        }
    )
) {
    // The manager's state is read as a plain value each time this composable runs. When the dialog
    // type is anything other than RewardNewUserDiscount, the function emits nothing, so the dialog
    // appears only while the manager reports this type, even if the caller keeps composing it.
    val homeDialogs = HomeDialogManager.getState().value
    if (homeDialogs.homeDialogType == DialogType.RewardNewUserDiscount) {
        // usePlatformDefaultWidth = false drops the platform's default dialog width limit, so the
        // fillMaxSize content below can span the whole window. Back press and taps outside both go
        // to onDismiss.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )
        ) {
            val colorScheme = ThemeColors
            // The outer Box shifts all content 16dp in from the window's start edge before the
            // inner column centers it.
            Box(
                modifier = Modifier
                    .padding(start = 16.dp)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // Stacks the reward card, the countdown and the close button, and centers the
                // stack both vertically and horizontally.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // A fixed 359x334dp card. Box draws its children in order, so the background
                    // image fills the card first and the content column is painted on top of it.
                    Box(
                        modifier = Modifier.size(359.dp, 334.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_new_user_reward_bg),
                            contentDescription = "ic_new_user_reward_bg",
                            modifier = Modifier.fillMaxSize()
                        )
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // The 54dp top gap and the fixed spacers below place the title, price
                            // panel and Buy button over fixed regions of the background artwork.
                            // Changing one spacer shifts everything beneath it within the 334dp
                            // card height.
                            Spacer(modifier = Modifier.height(54.dp))
                            Text(
                                text = "Limited Time Special Offer",
                                style = TextStyle(
                                    color = colorScheme.whiteColor,
                                    lineHeight = 24.sp,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.W900,
                                    shadow = Shadow(
                                        color = colorScheme.lightPink.copy(alpha = 0.49f),
                                        offset = Offset(x = 0f, y = 2f),
                                        blurRadius = 18f
                                    )
                                )
                            )
                            Spacer(modifier = Modifier.height(11.dp))
                            // An inner 238x142dp price panel. Its background image is drawn first,
                            // and the centered column with the coins, divider and prices sits over
                            // it.
                            Box(
                                modifier = Modifier.width(238.dp).height(142.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Image(
                                    painter = painterResource(R.mipmap.bg_promotion_limited_offer),
                                    contentDescription = null,
                                    modifier = Modifier.width(238.dp).height(142.dp)
                                )
                                Column(
                                    modifier = Modifier.fillMaxSize(),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Image(
                                            painter = painterResource(R.mipmap.ic_coin_det_coin_big),
                                            contentDescription = null,
                                            modifier = Modifier.width(37.dp).height(35.dp)
                                        )
                                        Spacer(modifier = Modifier.width(9.dp))
                                        // exchangeCoin is shown through toString with no number
                                        // formatting, next to the coin icon.
                                        Text(
                                            text = coinGoodsGetPromotionData.exchangeCoin.toString(),
                                            style = TextStyle(
                                                color = colorScheme.lightOrange,
                                                fontSize = 24.sp,
                                                fontWeight = FontWeight.W900,
                                                shadow = Shadow(
                                                    color = colorScheme.accentColor,
                                                    offset = Offset(x = 0f, y = 2f),
                                                    blurRadius = 18f
                                                )
                                            )
                                        )
                                        Spacer(modifier = Modifier.width(7.dp))
                                        // The bonus appears only when extraCoin is above zero.
                                        // With extraCoin = 50 the text reads " + 50"; zero or a
                                        // negative value leaves the row with just the icon and the
                                        // base amount.
                                        if (coinGoodsGetPromotionData.extraCoin > 0) {
                                            Text(
                                                text = " + " + coinGoodsGetPromotionData.extraCoin,
                                                style = TextStyle(
                                                    color = colorScheme.sheetColor,
                                                    fontSize = 14.sp,
                                                    fontWeight = FontWeight.W600
                                                )
                                            )
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(12.dp))
                                    // Dashed divider made of 19 short segments
                                    Row(
                                        verticalAlignment = Alignment.Top,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // Each of the 19 segments gets an equal share of 191dp
                                        // after reserving 3dp of end padding per segment: (191 −
                                        // 3×19) / 19 = 134 / 19 ≈ 7.05dp. Segments plus padding
                                        // therefore span exactly 191dp. Change the count in both
                                        // this formula and the loop range together.
                                        val widthW = (191.dp - (3.dp * 19f)) / 19f
                                        for (i in 1..19) {
                                            // The 3dp end padding on this wrapper forms the gap
                                            // between segments. The last segment keeps it too,
                                            // which the width formula already accounts for.
                                            Box(
                                                modifier = Modifier.padding(end = 3.dp),
                                                contentAlignment = Alignment.TopStart
                                            ) {
                                                Box(
                                                    modifier = Modifier
                                                        .width(widthW)
                                                        .height(1.dp)
                                                        .background(colorScheme.ringColor)
                                                )
                                            }
                                        }
                                    }
                                    Spacer(modifier = Modifier.height(16.dp))
                                    // The original and current prices sit side by side, separated
                                    // by a fixed 68dp gap.
                                    Row(
                                        verticalAlignment = Alignment.Top,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // The original price goes to UserManager.formatPrice in
                                        // its three forms, and a null localPayOriginalPrice is
                                        // replaced with 0f. The line-through marks it as the
                                        // amount before the offer.
                                        Text(
                                            text = UserManager.formatPrice(
                                                usdPrice = coinGoodsGetPromotionData.originalPrice,
                                                gpPrice = coinGoodsGetPromotionData.originalPriceRupee,
                                                lpPrice = coinGoodsGetPromotionData.localPayOriginalPrice ?: 0f
                                            ),
                                            fontSize = 18.sp,
                                            fontWeight = FontWeight.W600,
                                            textDecoration = TextDecoration.LineThrough,
                                            style = TextStyle(
                                                color = colorScheme.inboxColor
                                            )
                                        )
                                        Spacer(modifier = Modifier.width(68.dp))
                                        // Modifier order matters here. background comes before
                                        // height and padding, so the gradient fills the whole
                                        // 22dp-high pill, including its 10dp horizontal padding.
                                        // An 11dp corner radius, half the height, makes the ends
                                        // fully round.
                                        Box(
                                            modifier = Modifier
                                                .background(
                                                    colorScheme.errorGradient,
                                                    RoundedCornerShape(11.dp)
                                                )
                                                .height(22.dp)
                                                .padding(horizontal = 10.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // The current price uses the same
                                            // UserManager.formatPrice call with price, priceRupee
                                            // and localPaymentPriceRupee. No null fallback is
                                            // applied here.
                                            Text(
                                                text = UserManager.formatPrice(
                                                    usdPrice = coinGoodsGetPromotionData.price,
                                                    gpPrice = coinGoodsGetPromotionData.priceRupee,
                                                    lpPrice = coinGoodsGetPromotionData.localPaymentPriceRupee
                                                ),
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.W600,
                                                style = TextStyle(
                                                    color = colorScheme.whiteColor
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                            Spacer(modifier = Modifier.height(47.dp))
                            // remember, keyed on the promotion data, reuses one PayModelAction
                            // while the data stays equal and builds a new one when it changes. The
                            // click handler therefore always opens payment for the package
                            // currently displayed.
                            Box(
                                modifier = Modifier.width(201.dp).height(45.dp).clickableNoRipple(
                                    remember(coinGoodsGetPromotionData) {
                                        PayModelAction(coinGoodsGetPromotionData)
                                    }
                                ),
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    painter = painterResource(R.mipmap.ic_new_user_reward_buy),
                                    contentDescription = null,
                                    modifier = Modifier.width(201.dp).height(45.dp)
                                )
                                Text(
                                    text = "Buy",
                                    style = TextStyle(
                                        color = colorScheme.whiteColor,
                                        fontSize = 22.sp,
                                        fontWeight = FontWeight.W900,
                                        shadow = Shadow(
                                            color = colorScheme.sheetColor.copy(alpha = 0.3f),
                                            offset = Offset(x = 0f, y = 2f),
                                            blurRadius = 18f
                                        )
                                    )
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // collectAsState subscribes to the view model's uiState, so each new state
                    // recomposes this part and the countdown shows the latest remaining time. A
                    // null promotionData yields 0 milliseconds.
                    val uiState = viewModel.uiState.collectAsState()
                    val millisecond =
                        uiState.value.promotionData?.surplusMillisecond ?: 0

                    // With zero or less remaining, the countdown is left out entirely. Passing
                    // false selects the new-user discount badge image, and the value is widened to
                    // Long for the widget.
                    if (millisecond > 0) {
                        CountDownWidgetInDet(false, millisecond.toLong())
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // padding comes before clickableNoRipple, so the 22dp margin around the icon
                    // is not tappable. Only the 40dp image area runs CloseAction, which calls
                    // HomeDialogManager.dismissNewUserDiscount directly rather than onDismiss.
                    Box(
                        modifier = Modifier.padding(22.dp)
                            .clickableNoRipple(CloseAction),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_new_user_reward_close),
                            contentDescription = "ic_new_user_reward_close",
                            modifier = Modifier.size(40.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a 156x29dp countdown badge for a remaining time in milliseconds, formatted by
 * TimeFormat.formatHms. isActivity chooses the background: the activity artwork when true, the
 * new-user discount artwork when false. A value of zero or below renders nothing, so callers may
 * pass an expired time without their own check. The widget shows whatever millis it receives and
 * has no timer of its own, so the time changes only when a caller recomposes it with a new value.
 */
@Composable
fun CountDownWidgetInDet(isActivity: Boolean, millis: Long) {
    if (millis > 0) {
        Box(
            modifier = Modifier.width(156.dp).height(29.dp),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painterResource(
                    if (isActivity) R.mipmap.count_down_big_activity
                    else R.mipmap.count_down_big_new_user_discount
                ),
                null,
                modifier = Modifier.width(156.dp).height(29.dp)
            )
            // SpaceAround with a single child centers the text within the 156dp width, after 6dp
            // of padding on each side.
            Row(
                modifier = Modifier.width(156.dp).padding(
                    horizontal = 6.dp,
                ),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = TimeFormat.formatHms(millis),
                    style = TextStyle(
                        color = ThemeColors.whiteColor,
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.W600,
                    ),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Entry point that shows the promotion with the standard actions. Dismissing the dialog runs
 * DismissAction. onConfirm first dismisses the new-user discount through HomeDialogManager, then
 * forwards the index with its string form, so index 2 becomes onIgnoredSelection(2, "2").
 * onIgnoredSelection defaults to IgnoreSelectionAction, which discards both arguments.
 */
@Composable
fun NewUserRewardDialog(
    coinGoodsGetPromotionData: CoinGoodsGetPromotionData,
    text: String = "",
    onIgnoredSelection: (Int, String) -> Unit = IgnoreSelectionAction,
) {
    ContentOfNewUserRewardDialog(
        coinGoodsGetPromotionData = coinGoodsGetPromotionData,
        onDismiss = DismissAction,
        onConfirm = { index ->
            HomeDialogManager.dismissNewUserDiscount()
            onIgnoredSelection(index, "$index")
        },
    )
}
