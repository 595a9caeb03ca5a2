/*
 * Holds one ready-made composable lambda per screen, each shaped to receive a navigation back
 * stack entry and drawing a single page with no arguments. As properties of an object, the lambdas
 * are built once, when the object is first accessed, and every read returns that same instance.
 * None of them reads the entry, so route arguments or saved state must reach the pages some other
 * way.
 */
package app.route

import androidx.compose.runtime.Composable
import app.black.BackPage
import app.broadcaster.AnchorVideoPlayerPage
import app.chat.ChatPage
import app.coin.CoinStorePage
import app.preview.ImagePreviewPage
import app.preview.VideoPlayerPage
import lb.RandomLoadingPage
import app.splash.SplashPage
import app.ui.home.HomePage
import app.ui.machineservice.MachineServicePage
import app.ui.register.RegisterPage
import app.ui.userdetail.UserDetailPage
import app.videocall.VideoCallPage
import app.videocall.VideoCallingPageContent
import app.webpage.WebViewPage
import composable.LanguageSetPage
import composable.SettingPage
import androidx.navigation.NavBackStackEntry as NavEntry
import rankpage.RankPage
import ui.login.LoginPage
import ui.pages.about.AboutPage
import ui.pages.edit.EditPage
import cytetro.CyteTroPage

// Content lambdas for the app's screens; each ignores its argument and shows one page.
object ComposableSingletons {
    /**
     * The numeric suffix is only an ordinal and doesn't tie a lambda to any route, so callers must
     * pick the property that matches the page they want.
     */
    val composableLambda1: @Composable (NavEntry) -> Unit = { SplashPage() }

    val composableLambda2: @Composable (NavEntry) -> Unit = { HomePage() }

    val composableLambda3: @Composable (NavEntry) -> Unit = { LoginPage() }

    val composableLambda4: @Composable (NavEntry) -> Unit = { RegisterPage() }

    val composableLambda5: @Composable (NavEntry) -> Unit = { BackPage() }

    val composableLambda6: @Composable (NavEntry) -> Unit = { ChatPage() }

    val composableLambda7: @Composable (NavEntry) -> Unit = { EditPage() }

    val composableLambda8: @Composable (NavEntry) -> Unit = {
        ImagePreviewPage()
    }

    val composableLambda9: @Composable (NavEntry) -> Unit = { WebViewPage() }

    val composableLambda10: @Composable (NavEntry) -> Unit = { SettingPage() }

    val composableLambda11: @Composable (NavEntry) -> Unit = { LanguageSetPage() }

    val composableLambda12: @Composable (NavEntry) -> Unit = { AboutPage() }


    val composableLambda13: @Composable (NavEntry) -> Unit = { UserDetailPage() }


    val composableLambda14: @Composable (NavEntry) -> Unit = { VideoPlayerPage() }

    val composableLambda15: @Composable (NavEntry) -> Unit = { RankPage() }

    val composableLambda16: @Composable (NavEntry) -> Unit = { CoinStorePage() }

    val composableLambda17: @Composable (NavEntry) -> Unit = { VideoCallPage() }

    /**
     * Draws VideoCallingPageContent directly, separate from the VideoCallPage lambda above, so the
     * two call screens stay distinct destinations.
     */
    val composableLambda18: @Composable (NavEntry) -> Unit = { VideoCallingPageContent() }

    val composableLambda19: @Composable (NavEntry) -> Unit = { RandomLoadingPage() }

    val composableLambda20: @Composable (NavEntry) -> Unit = { MachineServicePage() }

    val composableLambda21: @Composable (NavEntry) -> Unit = { CyteTroPage() }

    /**
     * A new screen needs another property of this same type so it can be passed wherever the
     * others are.
     */
    val composableLambda22: @Composable (NavEntry) -> Unit = { AnchorVideoPlayerPage() }

}
