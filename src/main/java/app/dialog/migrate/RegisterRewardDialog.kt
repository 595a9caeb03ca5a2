/*
 * Shows a full-screen reward popup that presents a title, a coin amount and a gradient-tinted
 * message over artwork, followed by a "Receive" button and a close icon. Visibility is driven by
 * the shared HomeDialogManager state: the dialog is composed only while that state's
 * homeDialogType is DialogType.RewardRegisterRewardOnce. Both on-screen buttons call
 * HomeDialogManager.dismissRewardRegister() directly, while back press and outside taps go through
 * the onDismiss callback. RegisterRewardDialog wraps the content composable and routes dismissal
 * to the same manager call.
 */
package app.dialog.migrate

import androidx.compose.foundation.Image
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.lanrezo.R
import com.lanrezo.data.models.promotion.PresentedGetOnce
import app.support.clickableNoRipple
import ui.theme.ThemeColors

/**
 * Renders nothing unless the manager's current dialog type matches, so callers can keep this in
 * the tree and let HomeDialogManager decide when it appears.
 */
@Composable
fun ContentOfRegisterRewardDialog(
    presentedGetOnce: PresentedGetOnce,
    onDismiss: () -> Unit,
    onConfirm: (index: Int) -> Unit,
    viewModel: RegisterRewardViewModel = hiltViewModel()
) {
    // Reads the shared dialog state on every composition; the comparison below is what gates the
    // whole dialog.
    val dialogState = HomeDialogManager.getState()

    if (dialogState.value.homeDialogType == DialogType.RewardRegisterRewardOnce) {
        // Back press and taps outside both reach onDismissRequest and so the caller's onDismiss.
        // Turning off usePlatformDefaultWidth lets the content use the full window width instead
        // of the platform's default dialog width.
        Dialog(
            onDismissRequest = { onDismiss() },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
            ),
        ) {
        // Fills the window and centres the reward card and the close icon as a vertical pair, with
        // the close icon below the card.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Box stacks its children, so the text column below is drawn over the background image
            // inside the same 375 dp square.
            Box(modifier = Modifier.size(375.dp)) {
                // The 15 dp bottom padding keeps the 311 dp artwork clear of the bottom edge of
                // the 375 dp box.
                Box(modifier = Modifier.padding(bottom = 15.dp)) {
                    Image(
                        painter = painterResource(R.mipmap.ic_register_reward_bg),
                        contentDescription = "ic_new_user_reward_bg",
                        modifier = Modifier
                            .width(375.dp)
                            .height(311.dp)

                    )
                }

                // Its top Spacer positions the title 56 dp from the top of the artwork.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Spacer(modifier = Modifier.height(56.dp))

                    // Held to a single line in a 148.5 dp width with Clip overflow, so a long
                    // title is cut at the edge rather than wrapped or ellipsized.
                    Text(
                        text = presentedGetOnce.title.toString(),
                        modifier = Modifier.width(148.5.dp),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Clip,
                        maxLines = 1,
                        style = TextStyle(
                            color = ThemeColors.borderColor,
                            fontSize = 25.sp,
                            fontWeight = FontWeight.W900,
                            shadow = Shadow(
                                color = ThemeColors.mutedTextColor.copy(alpha = 0.49f),
                                offset = Offset(0f, 2f),
                                blurRadius = 18f,
                            ),
                            lineHeight = 36.sp,
                        ))

                    Spacer(modifier = Modifier.height(11.dp))

                    // The coin icon and amount are centred as one unit, with 9 dp between them.
                    Row(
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
                        Text(
                            text = presentedGetOnce.coins.toString(),
                            style = TextStyle(
                                color = ThemeColors.secondaryTextColor,
                                fontSize = 22.sp,
                                shadow = Shadow(
                                    color = ThemeColors.linkColor,
                                    offset = Offset(0f, 2f),
                                    blurRadius = 18f
                                ),
                                lineHeight = 31.sp,
                                fontWeight = FontWeight.W900
                            )
                        )

                    }

                    Spacer(modifier = Modifier.height(48.dp))

                    // Color sets the glyph colour and alpha before the gradient is applied over
                    // it. SrcAtop only keeps the gradient where the glyphs are already drawn, so
                    // the result is gradient-coloured text.
                    Text(
                        text = presentedGetOnce.bottomDocument.toString(),
                        modifier = Modifier
                            // Offscreen layer so the gradient is blended onto the glyphs only
                            .graphicsLayer(alpha = 0.99f)
                            .drawWithCache {
                                // Built inside drawWithCache, so the brush is created again only
                                // when the cache is invalidated, such as a size change, and not on
                                // every frame.
                                val brush = Brush.verticalGradient(
                                    listOf(Color(0xFFFCE9CC), Color(0xFFFAD17B))
                                )
                                // The order matters. drawContent must run first so that its
                                // pixels, including the text shadow, are the destination that
                                // SrcAtop clips the gradient to; drawing the rect first would
                                // leave nothing to blend onto.
                                onDrawWithContent {
                                    drawContent()
                                    // Without an explicit size, the rect covers the whole drawing
                                    // area, so the gradient runs from the top to the bottom of the
                                    // text box.
                                    drawRect(brush, blendMode = BlendMode.SrcAtop)
                                }
                            }
                            .width(209.dp),
                        style = TextStyle(
                            color = Color(0xFFFF3333),
                            fontSize = 20.sp,
                            fontWeight = FontWeight.W500,
                            fontStyle = FontStyle.Normal,
                            shadow = Shadow(
                                color = Color(0xFFAF1111),
                                offset = Offset(0f, 2f),
                            ),
                            textAlign = TextAlign.Center,
                            lineHeight = 22.sp,
                        ),
                    )

                    Spacer(modifier = Modifier.height(48.dp))

                    // The button image and label are stacked and centred in the same 148×48 dp
                    // area. A tap anywhere in it only dismisses through the manager and passes no
                    // index to any callback.
                    Box(
                        modifier = Modifier
                            .width(148.dp)
                            .height(48.dp)
                            .clickableNoRipple {
                                // Dismisses through the manager directly, not through onDismiss.
                                HomeDialogManager.dismissRewardRegister()
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Image(
                            painter = painterResource(R.mipmap.ic_register_reward_receive),
                            contentDescription = null,
                            modifier = Modifier
                                .width(148.dp)
                                .height(48.dp)
                        )
                        // The 6 dp bottom padding lifts the label above the exact centre of the
                        // button artwork.
                        Text(
                            text = "Receive",
                            modifier = Modifier.padding(bottom = 6.dp),
                            style = TextStyle(
                                color = ThemeColors.borderColor,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W900,
                                shadow = Shadow(
                                    color = ThemeColors.badgeColor.copy(alpha = 0.3f),
                                    offset = Offset(0f, 2f),
                                    blurRadius = 18f,
                                ),
                                textAlign = TextAlign.Center,
                                lineHeight = 26.sp,
                            )

                        )
                    }


                }
            }

            // Padding is applied before clickableNoRipple, so the 11 dp ring is spacing only and
            // the tappable area is the 40 dp icon itself.
            Box(
                modifier = Modifier
                    .padding(11.dp)
                    .clickableNoRipple {
                        // This has the same effect as the Receive button: both end in
                        // HomeDialogManager.dismissRewardRegister().
                        HomeDialogManager.dismissRewardRegister()
                    }
            ) {
                Image(
                    painter = painterResource(R.mipmap.ic_new_user_reward_close),
                    contentDescription = "ic_new_user_reward_close",
                    modifier = Modifier.size(40.dp),
                )
            }
        }
    }
    }

}

/**
 * Convenience entry point that binds the dialog's callbacks to HomeDialogManager so callers supply
 * only the reward data and an optional selection handler.
 */
@Composable
fun RegisterRewardDialog(
    presentedGetOnce: PresentedGetOnce,
    title: String = "",
    onSelect: (Int, String) -> Unit = { _, _ -> },
) {
    // Both callbacks dismiss through the manager first. The confirm callback then passes its index
    // to onSelect twice, once as the Int and once as its decimal string, so index 2 arrives as (2,
    // "2").
    ContentOfRegisterRewardDialog(
        presentedGetOnce = presentedGetOnce,
        onDismiss = {
            HomeDialogManager.dismissRewardRegister()
        },
        onConfirm = { i ->
            HomeDialogManager.dismissRewardRegister()
            onSelect.invoke(i, i.toString())
        },
    )
}
