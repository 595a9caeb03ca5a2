/*
 * A bottom-sheet gift picker. It shows the view model's gift list in a four-column grid and keeps
 * the chosen index in the view model's giftState flow. On Send it passes the chosen gift to the
 * caller's onSendGift. Whether the sheet is visible lives in the caller's MutableState, which a
 * dismiss sets to false.
 */
package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.support.clickableNoRipple
import app.user.UserManager
import com.lanrezo.R
import com.lanrezo.data.models.GiftItem
import kotlinx.coroutines.flow.update
import ui.theme.AppTextButton
import ui.theme.ImageComponents
import ui.theme.ThemeColors

// Gift panel (listV2Gift) over chat, user detail and the in-call page: pick one gift, send it with onSendGift.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GiftBoxDialog(show: MutableState<Boolean>, onSendGift: (GiftItem) -> Unit, viewModel: GiftListViewModel = hiltViewModel()) {
    // Returning early while hidden composes nothing, so the sheet and its state collection exist
    // only while show is true.
    if (!show.value) return
    // Collecting giftState recomposes the grid whenever the list or currentIndex changes.
    val state = viewModel.giftState.collectAsState().value
    ModalBottomSheet(onDismissRequest = { show.value = false }, containerColor = Color(0xFF1B1B1F)) {
        Column(Modifier.padding(16.dp)) {
            // The grid has a fixed height of 280dp, so the sheet does not grow with the number of
            // gifts.
            LazyVerticalGrid(GridCells.Fixed(4), Modifier.fillMaxWidth().height(280.dp)) {
                items(state.giftList.size) { index ->
                    val gift = state.giftList[index]
                    // Tapping a cell writes its index into giftState through update. The highlight
                    // then follows from comparing each index with currentIndex.
                    Column(
                        Modifier.clickableNoRipple { viewModel.giftState.update { it.copy(currentIndex = index) } }
                            .background(if (index == state.currentIndex) Color.White.copy(alpha = 0.15f) else Color.Transparent, RoundedCornerShape(8.dp))
                            .padding(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The thumbnail path is preferred, and the full icon path is used only
                        // when the thumbnail is null.
                        ImageComponents.OkImage(data = gift.iconThumbPath ?: gift.iconPath, modifier = Modifier.size(48.dp))
                        Text(gift.name ?: "", style = ThemeColors.captionStyle, maxLines = 1)
                        Text("${gift.coinPrice}", style = ThemeColors.captionStyle)
                    }
                }
            }
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), Arrangement.Start, Alignment.CenterVertically) {
                Image(painterResource(R.mipmap.ic_coin_det_coin_mini), null, Modifier.size(18.dp))
                // The balance is read from UserManager at composition, not from giftState.
                Text(" ${UserManager.availableCoins()}", style = ThemeColors.bodyStyle)
                Spacer(Modifier.weight(1f))
                // Send does nothing when currentIndex is outside the list, for example when the
                // list is empty, because getOrNull yields null. This handler does not close the
                // sheet.
                AppTextButton(
                    text = stringResource(R.string.send), width = 80, height = 32,
                    onClick = { state.giftList.getOrNull(state.currentIndex)?.let(onSendGift) }
                )
            }
        }
    }
}
