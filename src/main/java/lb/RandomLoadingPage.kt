/*
 * Shows the random-match waiting screen. The screen is driven entirely by the state flow from
 * RandomLoadingViewModel.getMatchState(). Each emitted state decides whether the back button
 * shows, whether a matched user's card or the default loading image appears, what the bottom
 * caption says, and whether the miss or fail dialog is in the tree. Both dialog confirm handlers
 * first tell RandomCallManager to hide the dialog and then navigate home. The fail handler also
 * reloads the coin list. UserCommonShow renders a UserInfo's avatar, nickname, country and age,
 * substituting defaults for null fields.
 */
package lb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.activity.compose.BackHandler
import ui.theme.Age
import ui.theme.AppBar
import ui.theme.ImageComponents.OkImage
import ui.theme.LottieView
import app.userinit.AppScope
import kotlinx.coroutines.launch
import ui.theme.ThemeColors
import com.lanrezo.R
import com.lanrezo.data.models.UserInfo
import com.lanrezo.ui.pages.home.match.loading.RandomLoadingViewModel
import app.ui.lazylist.CoinRechargeViewModel2
import app.ui.lazylist.RandomFailDialog
import app.ui.lazylist.RandomMissDialog
import app.support.TextEllipsis
import app.route.Navigator
import app.user.UserManager

/**
 * 随机匹配加载页
 */
@Composable
fun RandomLoadingPage(
    model: RandomLoadingViewModel = hiltViewModel()
) {
    // Reading .value from collectAsState subscribes this composable to the flow, so every new
    // match state triggers a recomposition with the fresh fields.
    val uiState = model.getMatchState().collectAsState().value
    // The empty handler swallows the system back press. The way out of this screen is then the app
    // bar back action, which calls stopMatching and shows only while uiState.isShowBackBtn is
    // true, or a dialog's confirm button.
    BackHandler {}

    // remember(model) keeps one lambda instance for the back action while the view model stays the
    // same, so AppBar receives a stable callback across recompositions.
    Scaffold(
        topBar = {
            AppBar("", Color.Transparent, uiState.isShowBackBtn,
                remember(model) { { model.stopMatching() } },
                actions = {}
            )
        }
    ) { paddingValues ->
        Box(Modifier.fillMaxSize()) {
            // The background animation fills the Box and is drawn first, so the column and caption
            // render on top of it; it is shifted 20dp to the left.
            LottieView("lottie/ic_match_loading_bg.json", Modifier.fillMaxSize().offset(x = (-20).dp))
            // Top padding of 150dp places the avatar area below the transparent app bar. The
            // Scaffold's bottom inset keeps the content clear of system bars.
            Column(Modifier.padding(top = 150.dp, bottom = paddingValues.calculateBottomPadding())
                .align(Alignment.TopCenter),
                horizontalAlignment = Alignment.CenterHorizontally){
                // uiState.broadcaster is passed on as the user, so UserCommonShow receives a
                // UserInfo here; once it is set, the matched user's card replaces the placeholder.
                if (uiState.broadcaster!=null){
                    UserCommonShow(uiState.broadcaster)
                }else{
                    // 加载中时显示默认图标
                    OkImage(
                        R.mipmap.ic_match_loading,
                        contentDescription = stringResource(R.string.avatar),
                        modifier = Modifier.size(120.dp).clip(RoundedCornerShape(40.dp)).wrapContentHeight(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Both branches above use the same 120dp avatar size, so this gap keeps the
                // connecting animation at the same position whether or not a user is matched.
                Spacer(modifier = Modifier.height(10.dp))
                // connecting 动画
                LottieView("lottie/ic_match_connecting.json", Modifier.size(60.dp))
            }
            // 状态文案（连接中/匹配状态）
            Text(
                text = if (uiState.connecting) stringResource(R.string.connecting) else uiState.showTip,
                style = ThemeColors.labelStyle.copy(textAlign = TextAlign.Center),
                modifier = Modifier.navigationBarsPadding()
                    .padding(start = 18.dp, end = 18.dp, bottom = 48.dp).wrapContentSize()
                    .align(Alignment.BottomCenter)
            )
        }
    }
    // Drawn after the Scaffold so the dialog sits above the page; show is fixed true because
    // presence in the tree is driven by uiState.randomMissVisible.
    if (uiState.randomMissVisible) {
        // The confirm handler hides the dialog in RandomCallManager before leaving the page.
        RandomMissDialog(
            onConfirm = {
                RandomCallManager.hideRandomMissDialog()
                Navigator.navigateHome()
            },
            showDialog = true
        )
    }
    // Both callbacks notify RandomCallManager before navigating home, so match state is settled before
    // this page leaves the back stack.
    if (uiState.randomFailVisible) {
        // loadCoinsList is launched on AppScope.scope rather than a composition-bound scope, so
        // the reload keeps running after navigateHome removes this page.
        RandomFailDialog(
            onConfirm = {
                RandomCallManager.hideRandomFailDialog()
                Navigator.navigateHome()
                AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList() }
            },
            showDialog = true
        )
    }
}
/**
 * Every UserInfo field falls back when the user or the field is null. The avatar URL, nickname and
 * country fall back to an empty string, and the age falls back to 18. The whole card is therefore
 * drawn even without data.
 */
@Composable
fun UserCommonShow(user: UserInfo?){
    Column(Modifier,horizontalAlignment = Alignment.CenterHorizontally){
        OkImage(
            user?.avatarMiddleThumbUrl?:"",
            contentDescription = stringResource(R.string.avatar),
            modifier = Modifier.size(120.dp).clip(RoundedCornerShape(40.dp)).wrapContentHeight(),
            contentScale = ContentScale.Crop,
        )

        Spacer(modifier = Modifier.height(10.dp))
        // The nickname goes through TextEllipsis.truncate, while the country below uses
        // truncateShort, so the two fields can be limited differently.
        Text(
            text = TextEllipsis.truncate(user?.nickname?:""),
            color = ThemeColors.whiteColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.W600,
            lineHeight = 25.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The Row centres the country text and the age badge on one line, separated by 12dp.
        Row (horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically){
            Text(
                text = TextEllipsis.truncateShort(user?.country?:""),
                color = ThemeColors.whiteColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                lineHeight = 20.sp
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Only the age comes from the shown user. The gender passed to Age is read from
            // UserManager.gender(), not from the UserInfo argument.
            Age(user?.age?:18, UserManager.gender(), Modifier)
        }
    }
}
