package popup

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import app.dialog.migrate.HomeDialogManager
import app.support.clickableNoRipple
import app.user.GuideNavigator
import app.user.UserManager
import com.lanrezo.R
import com.lanrezo.data.models.StrongGuideConfigData
import com.lanrezo.ui.pages.dialog.home.MigrateUserViewModel
import ui.theme.AppTextButton
import ui.theme.ImageComponents
import ui.theme.ThemeColors

/**
 * Migrate-user (strong guide) dialog: tells the user to move to the app in config, with the
 * reward and invitation code; texts can be translated. The button opens the target (GuideNavigator.routeStrongGuide), then calls onClick.
 */
@Composable
fun StrongGuideDialog(
    config: StrongGuideConfigData,
    onClick: (Context, StrongGuideConfigData) -> Unit = { _, _ -> },
    model: MigrateUserViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val state = model.messagesState.collectAsState().value
    val t = { s: String -> model.resolveText(s, null, null) }
    val coin = state.showCoinDraftList
    val invite = state.showInviteDraftList
    Dialog(onDismissRequest = { HomeDialogManager.dismissMigrateUser() }) {
        Column(
            Modifier.fillMaxWidth().background(ThemeColors.placeholderColor, RoundedCornerShape(16.dp)).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ImageComponents.OkImage(data = config.inIcon, modifier = Modifier.size(64.dp))
            Spacer(Modifier.height(10.dp))
            val style = TextStyle(fontSize = 14.sp, color = Color.White)
            Text(t(config.content), style = style)
            Spacer(Modifier.height(8.dp))
            Text(t(coin[0]) + UserManager.availableCoins() + t(coin[1]) + config.inPkgName + t(coin[2]) + config.rewardCoins + t(coin[3]), style = style)
            if (!config.inviteCode.isNullOrEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(t(invite[0]) + config.inviteCode + t(invite[1]) + config.inPkgName + t(invite[2]), style = style)
            }
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.click_to_translate),
                Modifier.clickableNoRipple { model.translate(config.content) },
                style = TextStyle(fontSize = 13.sp, color = ThemeColors.accentColor)
            )
            Spacer(Modifier.height(12.dp))
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                AppTextButton(text = t(state.downloadButton), modifier = Modifier.fillMaxWidth(), onClick = {
                    HomeDialogManager.dismissMigrateUser()
                    GuideNavigator.routeStrongGuide(context, config)
                    onClick(context, config)
                })
            }
        }
    }
}
