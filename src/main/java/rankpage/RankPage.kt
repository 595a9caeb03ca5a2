package rankpage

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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import app.support.withCardBackground
import com.lanrezo.R
import com.lanrezo.data.models.RankData
import com.lanrezo.ui.pages.rank.RankViewModel
import ui.theme.AppBar
import ui.theme.ImageComponents.OkImage
import ui.theme.Loading
import ui.theme.RankRoundedIndicator
import ui.theme.ThemeColors

fun gradientBrush(colors: List<Color>): Brush = Brush.horizontalGradient(colors)

/** Charm (broadcasters) and rich (users) rankings: the top three on a podium, the rest as cards. */
@Composable
fun RankPage(model: RankViewModel = hiltViewModel()) {
    val state by model.uiState.collectAsState()
    val tabSelection = remember { mutableIntStateOf(0) }
    val pageSelection = remember { mutableIntStateOf(0) }
    val pagerState = rememberPagerState { 2 }
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxSize().background(ThemeColors.borderColor)) {
        Image(painterResource(R.mipmap.rank_top_bg), null, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
        Column(Modifier.statusBarsPadding()) {
            AppBar(title = stringResource(R.string.rank_list), onBack = RankBackAction)
            TabRow(tabSelection.intValue, containerColor = Color.Transparent, indicator = { RankRoundedIndicator(it, pagerState) }, divider = {}) {
                listOf(R.string.charm, R.string.rich).forEachIndexed { i, title ->
                    Tab(tabSelection.intValue == i, PagerScrollLambda(i, scope, tabSelection, pagerState, pageSelection), Modifier.zIndex(2f)) {
                        Text(stringResource(title), Modifier.padding(8.dp), style = ThemeColors.labelStyle)
                    }
                }
            }
            if (!state.isLoaded) Loading()
            HorizontalPager(pagerState, userScrollEnabled = false) { page ->
                val list = if (page == 0) state.rankDataOfCharm else state.rankDataOfRich
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    item {
                        Row(Modifier.fillMaxWidth().padding(vertical = 20.dp), Arrangement.SpaceEvenly, Alignment.Bottom) {
                            listOf(1, 0, 2).forEach { i -> list.getOrNull(i)?.let { TopRankItem(i, it) } }
                        }
                    }
                    items(maxOf(list.size - 3, 0)) { index -> with(RankItemContent(list, false)) { invoke(index) } }
                }
            }
        }
    }
}

@Composable
private fun TopRankItem(index: Int, data: RankData) {
    val cups = listOf(R.mipmap.ic_rank_cup_1, R.mipmap.ic_rank_cup_2, R.mipmap.ic_rank_cup_3)
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(cups[index]), null, Modifier.size(if (index == 0) 40.dp else 32.dp))
        OkImage(data.avatar, Modifier.size(if (index == 0) 80.dp else 64.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Text(data.nickname ?: data.broadcasterName ?: "", style = ThemeColors.labelStyle, maxLines = 1)
        Text("${data.totalIncomeCoins ?: 0}", style = ThemeColors.captionStyle)
    }
}

/** One ranking row: position, avatar, name and score. */
@Composable
fun UserRankCard(rank: Int, data: RankData, horizontalPadding: Dp, avatarSpacing: Dp, isCurrentUser: Boolean) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).withCardBackground(isCurrentUser).padding(horizontal = horizontalPadding, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("$rank", style = ThemeColors.labelStyle)
        Spacer(Modifier.width(avatarSpacing))
        OkImage(data.avatar, Modifier.size(44.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Spacer(Modifier.width(10.dp))
        Text(data.nickname ?: data.broadcasterName ?: "", Modifier.weight(1f), style = ThemeColors.labelStyle, maxLines = 1)
        Text("${data.totalIncomeCoins ?: 0}", style = ThemeColors.captionStyle)
    }
}
