/*
 * Shows a coin recharge bottom sheet to a logged-in user. It holds a header with the current coin
 * balance, a promotional banner and the coin package list, all in one lazy column on a card
 * background. RechargeDialog is the entry point: it forwards paySource to RechargeDialogContent
 * and wraps both dismiss and confirm so that CoinRechargeViewModel2.resetRecharge() runs first.
 * RechargeDialogContent collects the view model's uiState and hands that state, the same model and
 * paySource to CoinListFlow, which draws the list from them.
 */
package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.coin.CoinListFlow
import app.coin.StrongGuideBanner
import ui.theme.ThemeColors
import com.lanrezo.R
import com.lanrezo.ui.pages.coin.CoinRechargeViewModel
import app.support.drawBehindDrawable
import app.user.UserManager
import app.bottomsheet.BottomSheetProperties
import app.bottomsheet.DialogHost

/**
 * Both wrapped callbacks call resetRecharge before anything else, so the reset still happens when
 * onConfirm is null. On confirm the caller receives the coin count twice, as an Int and as its
 * decimal text, for example 500 and "500".
 */
@Composable
fun RechargeDialog(
    onConfirm: ((Int,String) -> Unit)? = null,paySource:String
) {
    RechargeDialogContent(
        paySource = paySource,
        onDismiss = {
            CoinRechargeViewModel2.resetRecharge()

        },
        onConfirm = { coins ->
            CoinRechargeViewModel2.resetRecharge()
            onConfirm?.invoke(coins,coins.toString())
        }
    )
}

/**
 * model defaults to a Hilt-provided CoinRechargeViewModel scoped to the current
 * ViewModelStoreOwner, so repeated openings under the same owner share one instance unless a model
 * is passed in explicitly.
 */
@Composable
fun RechargeDialogContent(
    model: CoinRechargeViewModel = hiltViewModel(),
    paySource:String,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    // When no user is logged in, nothing is composed and onDismiss is never called, so the caller
    // gets no signal and the dialog simply does not appear.
    if (UserManager.isLoggedIn()){
        // Collecting the flow here recomposes the dialog whenever uiState emits a new value, which
        // refreshes the state passed down to CoinListFlow.
        val uiState by model.uiState.collectAsState()
        // A back press and a tap outside the sheet both route to onDismissRequest, which means the
        // caller's onDismiss and, through RechargeDialog, resetRecharge.
        DialogHost(
            onDismissRequest = {
                onDismiss()

            },
            properties = BottomSheetProperties(
                dismissOnBackPress = true,          // back press closes the dialog
                dismissOnClickOutside = true,       // tapping outside closes the dialog
                decorFitsSystemWindows = true
            )
        ) {
            // The card drawable is painted behind the content, so the box height follows the lazy
            // column rather than the image size.
            Box(
                Modifier
                    .drawBehindDrawable(R.mipmap.bg_card)
                    .fillMaxWidth(),
                contentAlignment = androidx.compose.ui.Alignment.TopStart
            ) {
                // The whole body is one keyed item plus a trailing spacer item, and the stable
                // keys let Compose keep each item's state across recompositions.
                LazyColumn(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    content = {
                        item(
                            key = "content",
                            content = {
                                // --- 1. TopBar ---
                                Row(
                                    modifier = Modifier
                                        .height(58.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text(
                                        text = stringResource(R.string.my_balance), textAlign = TextAlign.Center,
                                        style = TextStyle(
                                            fontSize = 18.sp,
                                            fontWeight = FontWeight.W600,
                                            color = ThemeColors.whiteColor
                                        )
                                    )

                                    Spacer(modifier = Modifier.width(3.dp))


                                    // contentDescription is a fixed literal string and is what
                                    // accessibility services announce for the coin icon.
                                    Image(
                                        painter = painterResource(R.mipmap.ic_coin_det_coin_big),
                                        contentDescription = "ic_coin_det_coin",
                                        modifier = Modifier
                                            .width(21.dp)
                                            .height(20.dp)
                                    )

                                    Spacer(modifier = Modifier.width(3.dp))

                                    // The balance is read directly from
                                    // UserManager.availableCoins(). It updates on screen only if
                                    // that read is observable by Compose or something else
                                    // triggers recomposition.
                                    Text(
                                        text = UserManager.availableCoins().toString(),
                                        textAlign = TextAlign.Center,
                                        style = TextStyle(
                                            fontSize = 18.sp,

                                            fontWeight = FontWeight.W600,
                                            color = ThemeColors.whiteColor
                                        )
                                    )
                                }

                                Spacer(modifier = Modifier.height(10.dp))

                                StrongGuideBanner()

                                Box(
                                    Modifier.align(Alignment.Center),
                                    contentAlignment = androidx.compose.ui.Alignment.Center
                                ) {
                                    // isPromo is always true in this dialog, and paySource is
                                    // passed through unchanged from the RechargeDialog argument.
                                    CoinListFlow(
                                        state = uiState,
                                        viewModel = model,
                                        isPromo = true,
                                        paySource = paySource
                                    )
                                }
                            }
                        )
                        item(key = "spacer", content = {
                            Spacer(modifier = Modifier.height(20.dp))
                        })
                    }
                )
            }

        }
    }

}
