/*
 * Shows a promotional offer dialog for one coin special-offer item. The dialog is a Compose Dialog
 * drawn over a fixed 359×460dp background image. ContentOfRewardActivityDialog renders only while
 * HomeDialogManager's current state names the RewardActivity dialog type. The remaining purchase
 * count, name, coin amount, bonus, price and picture come straight from the passed item, while the
 * countdown comes from a RewardActivityViewModel that Hilt creates with the same item. Tapping Buy
 * opens the payment flow. The RewardActivityDialog wrapper sends back press and outside taps to
 * HomeDialogManager.dismissRewardActivity, and the close button calls that method directly.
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
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel

import com.lanrezo.R
import app.dialog.migrate.DialogType
import app.dialog.migrate.HomeDialogManager
import app.support.clickableNoRipple
import app.user.PayChannelLogic
import app.user.UserManager
import config.AppConfig
import com.lanrezo.data.models.promotion.CoinGoodsGetGoodsLastSpecialOfferV2Data
import ui.theme.ImageComponents
import ui.theme.ThemeColors

/**
 * The default model is obtained from Hilt through RewardActivityViewModel.Factory, and the factory
 * receives activityItem in its create call, so the view model starts from the same offer the
 * layout reads directly.
 */
@Composable
fun ContentOfRewardActivityDialog(
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
    activityItem: CoinGoodsGetGoodsLastSpecialOfferV2Data,
    model: RewardActivityViewModel = hiltViewModel<RewardActivityViewModel, RewardActivityViewModel.Factory>(
        creationCallback = { factory -> factory.create(activityItem) }
    )
) {

    // The state value is read before anything is drawn, so the early return below comes ahead of
    // Dialog. When another dialog type is current, no dialog window is created at all.
    val wrapper = HomeDialogManager.getState().value

    val color = ThemeColors

    if (wrapper.homeDialogType != DialogType.RewardActivity) return
    // With usePlatformDefaultWidth off, the content can span the full window width, and the 8dp
    // horizontal padding on the outer Box is then the only side margin. Back press and outside
    // taps both go through onDismiss.
    Dialog(
        onDismissRequest =  {
            onDismiss()
        },
        properties = DialogProperties( // 控制对话框的行为
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .fillMaxSize()
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // All inner sizes and spacers are tuned to fit inside this 359×460dp background
                // image; the countdown and the close button sit below it.
                Box(
                    modifier = Modifier.size(359.dp, 460.dp)
                ) {
                    Image(
                        painter = painterResource(R.mipmap.activity_bg),
                        contentDescription = "activity_bg",
                        modifier = Modifier.fillMaxSize()
                    )

                    Column( //内容列表
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The badge appears only when more than one purchase remains. For example,
                        // capable 3 and recharged 1 leaves 2, so "2/3" is shown; capable 3 and
                        // recharged 2 leaves 1, so no badge is drawn.
                        val useTimes = activityItem.capableRechargeNum - activityItem.rechargeNum > 1

                        // The badge is 49dp tall, so 82dp plus the badge is 131dp, close to the
                        // 130dp used without it. This keeps the flag and everything below it at
                        // nearly the same height in both cases.
                        val offsetY = if (useTimes) { 82.dp } else { 130.dp }

                        Spacer(modifier = Modifier.height(offsetY))
                        if (useTimes) {
                            Box(
                                modifier = Modifier.fillMaxWidth(),
                                contentAlignment = Alignment.CenterEnd
                            ) { //可充次数
                                Box(
                                    modifier = Modifier.size(49.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Image(
                                        painter = painterResource(R.mipmap.activity_bg_times),
                                        contentDescription = null,
                                        modifier = Modifier.size(49.dp)
                                    )

                                    // Shows remaining purchases over total purchases, using the
                                    // same subtraction that decided whether the badge is shown.
                                    Text(
                                        text = "${activityItem.capableRechargeNum - activityItem.rechargeNum}/${activityItem.capableRechargeNum}",
                                        modifier = Modifier.padding(top = 1.dp),
                                        style = TextStyle(
                                            color = color.whiteColor,
                                            fontSize = 20.sp,
                                            fontWeight = FontWeight.W900,
                                            lineHeight = 28.sp
                                        )
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(6.dp))
                        Box(
                            modifier = Modifier.width(297.dp), //旗帜
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.activity_flag),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(297.dp)
                                    .height(48.dp)
                            )

                            // Long names are capped at 250dp and cut to one ellipsized line, so
                            // they stay inside the 297dp flag image. The 5dp bottom padding lifts
                            // the text above the flag's centre.
                            Text(
                                text = activityItem.activityName,
                                modifier = Modifier.padding(bottom = 5.dp).sizeIn(maxWidth = 250.dp),
                                style = TextStyle(
                                    color = color.whiteColor,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.W900,
                                    lineHeight = 28.sp,
                                    shadow =  Shadow(color = color.sheetColor.copy(alpha = 0.3f), offset = Offset(0f, 2f), blurRadius = 18f)
                                ),
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false, // 禁用自动换行
                                maxLines = 1 // 限制为一行
                            )
                        }
                        // The row is 232dp wide, and the weighted spacer inside it pushes the
                        // price tag to the right edge. The coin icon and both numbers stay packed
                        // on the left.
                        Spacer(modifier = Modifier.height(17.dp))
                        Row( //修正金币
                            modifier = Modifier.width(232.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.ic_coin_det_coin_big),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(37.dp)
                                    .height(35.dp)
                            )
                            Spacer(modifier = Modifier.width(9.dp))
                            // Base coin amount of the offer, shown as a plain integer.
                            Text(
                                text = activityItem.exchangeCoin.toString(),
                                style = TextStyle(
                                    color = color.lightOrange,
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.W900,
                                    shadow = Shadow(color = color.accentColor, offset = Offset(0f, 2f), blurRadius = 18f)
                                )
                            )
                            Spacer(modifier = Modifier.width(7.dp))
                            // The bonus is exchangeCoin multiplied by the percent from
                            // PayChannelLogic.getMaxCoinPercent divided by 100, then truncated by
                            // toInt. For example, 200 coins at 25 gives 50.0 and "+50", while 150
                            // coins at 25 gives 37.5 and "+37".
                            Text(
                                text = "+" + (activityItem.exchangeCoin * (PayChannelLogic.getMaxCoinPercent(activityItem ) / 100.0f )).toInt().toString(),
                                style = TextStyle(
                                    color = color.sheetColor,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.W600
                                )
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            Column(
                                verticalArrangement = Arrangement.Top, //页顶对齐
                                horizontalAlignment = Alignment.End // 水平居右对齐
                            ) {
                                Spacer(modifier = Modifier.height(4.dp))
                                // The background is applied before height and padding, so the
                                // rounded gradient fills the full 22dp height, including the 10dp
                                // horizontal padding around the price text.
                                Box(
                                    modifier = Modifier.background(color.warningGradient, shape = RoundedCornerShape(11.dp)).height(22.dp).padding(horizontal = 10.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // All three item prices are handed to UserManager.formatPrice,
                                    // and the label shows whatever string that method returns.
                                    Text(
                                        text = UserManager.formatPrice(usdPrice = activityItem.price, gpPrice = activityItem.priceRupee, lpPrice = activityItem.localPaymentPriceRupee),
                                        style = TextStyle(color = color.whiteColor),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.W600
                                    )
                                }
                            }

                        }
                        Spacer(modifier = Modifier.height(3.dp))
                        // The 242×125dp base image and the picture column share this Box. The
                        // picture is centred above the base regardless of the TopStart alignment,
                        // because the column fills the box and centres its child.
                        Box(
                            modifier = Modifier
                                .width(242.dp)
                                .height(125.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Image(
                                painter = painterResource(R.mipmap.activity_bg_content),//底图
                                contentDescription = null,
                                modifier = Modifier
                                    .width(242.dp)
                                    .height(125.dp)
                            )
                            Column(//礼包图
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The offer picture is scaled with Fit into 220×105dp, which keeps
                                // its aspect ratio and leaves about 11dp of the base image visible
                                // on each side.
                                ImageComponents.OkImage(data = activityItem.activityPic,
                                    modifier = Modifier
                                        .width(220.dp)
                                        .height(105.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(9.dp))
                        Box(
                            modifier = Modifier
                                .width(260.dp)
                                .height(49.dp)
                                .clickableNoRipple { //购买
                                    // Buy builds a payment model from the item with the default
                                    // pay source and passes it to
                                    // PayChannelLogic.showPaymentDialog. This dialog is not
                                    // dismissed here, so it stays underneath while payment is
                                    // shown.
                                    PayChannelLogic.showPaymentDialog(activityItem.toPayModel(AppConfig.defaultPaySource()))
                                },
                            contentAlignment = Alignment.Center
                        ) {

                            Image(
                                painter = painterResource(R.mipmap.activity_buy),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(260.dp)
                                    .height(49.dp)
                            )

                            // The 6dp bottom padding raises the label to sit on the button face of
                            // the 49dp-high image.
                            Text(
                                text = "Buy",
                                modifier = Modifier.padding(bottom = 6.dp),
                                style = TextStyle(
                                    color = color.whiteColor,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.W900,
                                    shadow =  Shadow(color = color.sheetColor.copy(alpha = 0.3f), offset = Offset(0f, 2f), blurRadius = 18f)
                                )
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(15.dp))

                // Only the countdown reads the view model state; every other value in the layout
                // comes from activityItem as passed in.
                val uiState by model.uiState.collectAsState()
                // When activityItemReal is null, the string "0" is used instead.
                // remainMilliseconds is text that toLong parses, so it must hold a decimal number.
                val remainMilliseconds = uiState.activityItemReal?.remainMilliseconds ?: "0"
                val d = remainMilliseconds.toLong()
                // A zero or negative remaining time hides the countdown. Both 15dp spacers stay,
                // so the close button moves up by the widget's height.
                if (d > 0) {
                    CountDownWidgetInDet(true, d)
                }

                Spacer(modifier = Modifier.height(15.dp))

                Box( //关闭
                    modifier = Modifier
                        .padding(22.dp)
                        .clickableNoRipple {
                            // The close button calls HomeDialogManager directly instead of
                            // onDismiss, so a caller-supplied onDismiss does not run on this path;
                            // only back press and outside taps go through it.
                            HomeDialogManager.dismissRewardActivity()
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The 22dp padding around the 40dp icon enlarges the tappable area to about
                    // 84dp square.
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

/**
 * Both callbacks end in dismissRewardActivity. onConfirm additionally forwards the id to
 * onPageSelected, once as an Int and once as its string form. The default onPageSelected does
 * nothing.
 */
@Composable
fun RewardActivityDialog(
    activityItem: CoinGoodsGetGoodsLastSpecialOfferV2Data,
    onPageSelected: (Int, String) -> Unit = {_, _ ->}
) {
    // The model parameter is left out, so the Hilt-created view model built from activityItem is
    // used.
    return ContentOfRewardActivityDialog(
        onDismiss = {
            HomeDialogManager.dismissRewardActivity()
        },
        onConfirm = { id ->
            HomeDialogManager.dismissRewardActivity()
            onPageSelected(id, "$id")
        },
        activityItem = activityItem,
    )
}
