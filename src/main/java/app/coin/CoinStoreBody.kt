/*
 * Renders the coin store screen body inside a Box. It draws a lazy column whose single "header"
 * item holds the coin balance row, a guide banner, the coin list and a bottom spacer. A
 * pull-to-refresh indicator is laid over the list at top center. The constructor captures scaffold
 * padding, recharge state, the view model and the pull-refresh state. invoke is an extension on
 * BoxScope, so it can only be called inside a Box, and that scope is what makes align available to
 * the indicator. This class only draws the indicator and attaches no pull gesture to any layout.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package app.coin

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.lanrezo.R
import com.lanrezo.ui.pages.coin.CoinStoreViewModel
import app.user.UserManager
import config.AppConfig
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import ui.theme.ThemeColors

internal class CoinStoreBody(
    private val values: PaddingValues,
    private val state: CoinRechargeState,
    private val model: CoinStoreViewModel,
    private val overlayState: PullRefreshState
) {
    @Composable
    operator fun BoxScope.invoke() {
        // Only the top and bottom scaffold padding are applied, and any horizontal padding in
        // values is ignored; fillMaxSize lets the list cover the rest of the box.
        val mod = Modifier.padding(top = values.calculateTopPadding(), bottom = values.calculateBottomPadding()).fillMaxSize()
        LazyColumn(
            modifier = mod,
            userScrollEnabled = true
        ) {
            // All content sits in one item, so the column scrolls it as a single block rather than
            // composing pieces lazily.
            item(key = "header") {
                Row(
                    modifier = Modifier
                        .padding(top = 30.dp, bottom = 20.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Image(
                        painter = painterResource(R.mipmap.ic_coin_det_coin_big),
                        contentDescription = "ic_coin_det_coin_big",
                        modifier = Modifier
                            .width(width = 48.dp)
                            .height(height = 46.dp)
                    )
                    Spacer(modifier = Modifier.width(10.dp))

                    // The balance is read from the user manager's state each time this item
                    // composes; missing user info shows 0.
                    val availableCoins = UserManager.state.value.userInfo?.availableCoins ?: 0

                    // Line height is the font size plus 13, so 33 sp text gets a 46 sp line.
                    Text(text = availableCoins.toString(), color = ThemeColors.whiteColor, fontSize = 33.sp, fontWeight = FontWeight.W600, lineHeight = (33 + 13).sp)
                }
                StrongGuideBanner()
                // The same state and model given to this body are handed on to the coin list, with
                // the pay source taken from AppConfig's default.
                CoinListFlow(state, model, false, AppConfig.defaultPaySource(), false, 0)
                Spacer(modifier = Modifier.height(80.dp))
            }
        }

        // zIndex 1 draws the indicator above the list, which is placed earlier in the box and
        // would otherwise cover it.
        PullRefreshIndicator(
            state.isRefreshing,
            overlayState,
            Modifier.align(Alignment.TopCenter).zIndex(1f)
        )
    }
}
