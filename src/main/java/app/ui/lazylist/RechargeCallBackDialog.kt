/*
 * Shows a bottom-sheet dialog asking the user to recharge coins so they can call back a given
 * person. The dialog shows that person's avatar and nickname above a coin list. The list is fed by
 * the recharge view model's UI state. The whole body is composed only while the caller's show flag
 * is true.
 */
package app.ui.lazylist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.bottomsheet.BottomSheetProperties
import app.bottomsheet.DialogHost
import app.bottomsheet.SheetConfig
import app.coin.CoinListFlow
import app.coin.StrongGuideBanner
import app.ui.machineservice.MachineServiceSingletons
import app.support.drawBehindDrawable
import com.lanrezo.R
import com.lanrezo.ui.pages.coin.CoinRechargeViewModel
import ui.theme.ImageComponents
import ui.theme.ThemeColors

@Composable
fun RechargeCallBackDialog(model: CoinRechargeViewModel = viewModel(), show: Boolean, nickName: String, avatarUrl: String, paySource: String, showGuide: Boolean = false, onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    // When show is false nothing below is composed, so the sheet leaves the screen and the uiState
    // collection stops; the caller must flip show back to false in onDismiss for the sheet to
    // close.
    if (show) {
        // Collected here rather than outside the if, so the flow is observed only while the dialog
        // is visible; each new uiState emission recomposes the coin list.
        val state by model.uiState.collectAsState()
        // Expanded sheet that skips the collapsed state, over the dialog's dimmed background.
        DialogHost(
            onDismissRequest = onDismiss, properties = BottomSheetProperties(
                behaviorProperties = SheetConfig(state = SheetConfig.SheetState2.Expanded, skipCollapsed = true)
            )
        ) {
            // The card bitmap is drawn behind the content at full sheet width, so the list scrolls
            // over a fixed background.
            Box(
                modifier = Modifier.drawBehindDrawable(R.mipmap.bg_card).fillMaxWidth(), contentAlignment = Alignment.TopStart
            ) {
                // The list holds only two items, the whole dialog body and a trailing spacer, so
                // the body scrolls as one block when it is taller than the sheet.
                LazyColumn(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    item {
                        Spacer(Modifier.height(21.dp))
                        // An 80 dp square clipped with a 40 dp corner radius (half the side)
                        // becomes a circle; Crop fills that circle without letterboxing non-square
                        // avatars.
                        ImageComponents.OkImage(data = avatarUrl,
                            modifier = Modifier
                                .width(80.dp)
                                .height(80.dp)
                                .clip(RoundedCornerShape(40.dp)),
                            contentScale = ContentScale.Crop,
                            contentDescription = "gift image from server."
                        )
                        Spacer(Modifier.height(15.dp))
                        // Padding order matters: the first 16 dp sits outside the tinted
                        // background as a side margin, while the 28/6 dp padding applied after it
                        // sits inside the tint around the text.
                        Box(
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .background(
                                    ThemeColors.gradientEnd.copy(alpha = 0.1f),
                                    RoundedCornerShape(8.dp)
                                )
                                .padding(horizontal = 28.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The nickname is inserted as given, so an empty nickName leaves
                                // only the surrounding words.
                                Text(
                                    "Do you like $nickName？",
                                    textAlign = TextAlign.Center,
                                    style = TextStyle(
                                        color = ThemeColors.whiteColor,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.W600,
                                    )
                                )
                                Spacer(Modifier.height(5.dp))
                                Text(
                                    "Recharge to call back！",
                                    textAlign = TextAlign.Center,
                                    style = TextStyle(
                                        color = ThemeColors.whiteColor,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.W600,
                                    )
                                )
                            }
                        }
                        Spacer(Modifier.height(15.dp))
                        // The banner is added only when the caller passes showGuide = true; by
                        // default it is omitted and the coin list follows the prompt directly.
                        if (showGuide) {
                            StrongGuideBanner()
                        }
                        // Aligned within the outer dialog Box, not the list item
                        Box(
                            modifier = Modifier.align(Alignment.Center),
                            contentAlignment = Alignment.Center
                        ) {
                            // The current state and the same model instance are handed on, and
                            // paySource is forwarded unchanged.
                            CoinListFlow(state, model, true, paySource)
                        }
                    }
                    // The spacer composable from MachineServiceSingletons is used directly as the
                    // item's content, giving bottom room after the coin list.
                    item(content = MachineServiceSingletons.getSpacer())
                }
            }
        }
    }
}
