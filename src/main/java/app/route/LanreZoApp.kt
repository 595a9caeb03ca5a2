/*
 * Builds the app's root Compose screen: one full-size Box that holds the navigation host, then
 * app-wide overlays and a toast drawn over it. The shared Navigator publishes requests on
 * navStateFlow, and a LaunchedEffect turns each request into a back-stack query, a pop or a
 * navigate on the NavHostController. Each destination change is reported back through
 * Navigator.setCurrentPage. Named events from EventDispatcher toggle window flags on MainActivity,
 * clear focus or redispatch the configuration. Dialogs appear from state held by
 * CoinRechargeViewModel2 and HomeDialogManager, and each ToastHelper message is shown for one
 * second.
 */
package app.route

import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.blankj.utilcode.util.Utils
import com.lanrezo.MainActivity
import com.lanrezo.ui.LanreZoViewModel
import ui.theme.ThemeColors
import ui.theme.LoadingDialogV2
import manager.NetState
import ui.theme.NetStateShow
import dialog.CoinRechargeDialog
import app.ui.lazylist.CoinRechargeUiState
import app.ui.lazylist.CoinRechargeViewModel2
import app.ui.lazylist.EvaluateBroadcasterLevelOneDialog
import app.ui.lazylist.EvaluateBroadcasterLevelTwoDialog
import app.ui.lazylist.FiveStarPraiseDialog
import app.ui.lazylist.RechargeCallBackDialog
import app.ui.lazylist.RechargeDialog
import dialog.PopupDialog
import dialog.RechargeResultDialog
import ui.guide.GuidePage
import app.user.LoadingController
import ui.theme.LoadingState
import manager.NetStateController
import app.dialog.migrate.DialogType
import app.dialog.migrate.HomeDialogManager
import app.user.UserStateManager
import popup.StrongGuideDialog
import storage.PreferenceStore
import app.userinit.AppInitializer
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.ToastHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Entry composable: it creates and remembers the NavHostController and hands it, with the
 * Navigator object, to LanreZoNavHost.
 */
@Composable
fun LanreZoApp() {
    LanreZoNavHost(
        navController = rememberNavController(),
        navigator = Navigator
    )
}

/**
 * netState, loadingState and rechargeState default to the current value of each controller's
 * state, read at each call, so a caller may pass its own value instead. model comes from Hilt for
 * the current view-model store owner.
 */
@Composable
fun LanreZoNavHost(
    navController: NavHostController,
    navigator: Navigator,
    netState: NetState = NetStateController.state.value,
    loadingState: LoadingState = LoadingController.isVisible.value,
    rechargeState: CoinRechargeUiState = CoinRechargeViewModel2.state.value,
    model: LanreZoViewModel = hiltViewModel(),
) {

    val context = LocalContext.current;
    // This cast throws ClassCastException if this composable is hosted by any context other than
    // MainActivity; the window-flag events below depend on it.
    val activity = context as MainActivity;
    val focusManager = LocalFocusManager.current


    Box(
        modifier = Modifier
            .fillMaxSize(), contentAlignment = Alignment.TopStart
    ) {

        // This runs during composition, not in an effect. setBusy(true) is set before initialize
        // starts, so a recomposition that happens while initialization is running sees isBusy and
        // does not start it again. The completion callback then calls startTimedBusy.
        if (!model.isBusy()) {
            model.setBusy(true)
            AppInitializer.initialize(Utils.getApp()) {
                model.startTimedBusy()
            }
        }

        // 页面拦截handler
        LaunchedEffect("navigation") {
            // The effect key is a constant string, so the listener is added once for the life of
            // this composition. dest.route must be non-null, and every destination registered
            // below has a route string.
            navController.addOnDestinationChangedListener { controller, dest, arg2 ->
                Navigator.setCurrentPage(dest.route!!)
                AppLogger.error("currentRoute:" + Navigator.currentPage)
            }
            // Checks run in a fixed order: exist, then close, then off and navigate. For example,
            // off=true with route "home" pops the top entry and then pushes home, so home replaces
            // it. off=true with Route.Back.route only pops, which makes it act as a back press.
            navigator.navStateFlow.onEach { value ->
                // 仅查询路由是否在返回栈中
                if (value.exist) {
                    // indexOfFirst returns -1 when no entry has the route, so the callback gets
                    // false; any index of 0 or more gives true. An exist request must carry a
                    // callback, or the !! throws.
                    val index = navController.currentBackStack.value.indexOfFirst { entry ->
                        entry.destination.route == value.route
                    }
                    value.callback!!.invoke(index > -1)
                    return@onEach
                }
                // 从返回栈中移除该路由
                if (value.close) {
                    // A close request pops the topmost entry with that route and every entry above
                    // it. The result is false when no entry matched.
                    val result = navController.popBackStack(value.route, true)
                    AppLogger.error("try to close " + value.route + ",result:" + result)
                    return@onEach
                }
                if (value.off) {
                    navController.popBackStack()
                }
                if (value.route != Route.Back.route) {
                    navController.navigate(value.route) {
                        // When offAll is set, the navigate call gets popUpTo(0), so existing
                        // back-stack entries are popped before the new route is pushed.
                        if (value.offAll) {
                            popUpTo(0)
                        }
                    }
                }
            }.launchIn(this)
        }

        // The event job below is launched in this remembered scope instead of an effect scope, so
        // onDispose has to cancel it explicitly.
        val coroutineScope = rememberCoroutineScope()

        // eventBus
        DisposableEffect("eventbus") {

            // 监听事件
            val job = EventDispatcher.eventFlow.onEach { data ->


                when (data.name) {

                    "EVENT_WAKE_LOCK_RELEASE" -> {
                        // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
                        // EVENT_WAKE_LOCK_ACQUIRE sets it, and this event clears it. Event names
                        // not listed here fall to the empty else branch and are ignored.
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }

                    "EVENT_SCREEN_LOCK_ACQUIRE" -> {
                        // FLAG_SECURE keeps the window content out of screenshots and non-secure
                        // displays. EVENT_DISABLE_SCREEN_RELEASE removes it again.
                        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    }

                    "EVENT_DISABLE_SCREEN_RELEASE" -> {
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    }

                    "EVENT_WAKE_LOCK_ACQUIRE" -> {
                        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }

                    "EVENT_HIDE_KEYBOARD" -> {
                        // Clearing focus takes it away from any focused text field. The host's tap
                        // handler below does the same.
                        focusManager.clearFocus()
                    }

                    // LanguageManager.setLanguage: the screens on show take the new locale (texts
                    // and direction) as a configuration change, as on a phone
                    "EVENT_REFRESH_HOME_TAB_TEXT" -> activity.window.decorView
                        .dispatchConfigurationChanged(activity.resources.configuration)

                    else -> {
                    }
                }

            }.launchIn(coroutineScope)

            // 取消注册
            onDispose {
                // Stops collecting events when this effect leaves composition; otherwise the job
                // would run until the remembered scope itself is cancelled.
                job.cancel()
            }
        }

        // Splash is the first screen. Taps on the host area that no child consumes clear focus.
        NavHost(
            navController = navController,
            startDestination = Route.Splash.route,
            modifier = Modifier
                .pointerInput(Unit) { detectTapGestures { focusManager.clearFocus() } },
        ) {
            // 添加全部路由
            composable(Route.Splash.route) { ComposableSingletons.composableLambda1(it) }
            composable(Route.Home.route) { ComposableSingletons.composableLambda2(it) }
            composable(Route.Login.route) { ComposableSingletons.composableLambda3(it) }
            composable(Route.Register.route) { ComposableSingletons.composableLambda4(it) }
            composable(Route.BlackList.route) { ComposableSingletons.composableLambda5(it) }
            composable(Route.Chat.route) { ComposableSingletons.composableLambda6(it) }
            composable(Route.Edit.route) { ComposableSingletons.composableLambda7(it) }
            composable(Route.ImagePreview.route) { ComposableSingletons.composableLambda8(it) }
            // WebView is the only route registered with arguments, so its route pattern has to
            // match Route.WebView.arguments.
            composable(Route.WebView.route, arguments = Route.WebView.arguments) { ComposableSingletons.composableLambda9(it) }
            composable(Route.Setting.route) { ComposableSingletons.composableLambda10(it) }
            composable(Route.LanguageSet.route) { ComposableSingletons.composableLambda11(it) }
            composable(Route.About.route) { ComposableSingletons.composableLambda12(it) }
            composable(Route.Guide.route) {
                GuidePage {
                    // The first-open flag is stored as false before leaving the guide, then the
                    // app navigates to Login.
                    PreferenceStore.putBoolean("isFirstOpen", false)
                    // Login is pushed without popping, so Guide stays in the back stack below it.
                    navController.navigate(Route.Login.route)
                }
            }
            composable(Route.UserDetail.route) { ComposableSingletons.composableLambda13(it) }
            composable(Route.VideoPlayerPage.route) { ComposableSingletons.composableLambda14(it) }
            composable(Route.Ranking.route) { ComposableSingletons.composableLambda15(it) }
            composable(Route.CoinStore.route) { ComposableSingletons.composableLambda16(it) }
            composable(Route.CallPreview.route) { ComposableSingletons.composableLambda17(it) }
            composable(Route.VideoCalling.route) { ComposableSingletons.composableLambda18(it) }
            composable(Route.RandomMatchLoading.route) { ComposableSingletons.composableLambda19(it) }
            composable(Route.MachineService.route) { ComposableSingletons.composableLambda20(it) }
            composable(Route.Vip.route) { ComposableSingletons.composableLambda21(it) }
            composable(Route.AnchorVideoPlayerPage.route) { ComposableSingletons.composableLambda22(it) }
        }

        // Children composed after the NavHost in this Box are drawn above it, in the order they
        // appear.
        NetStateShow(netState)

        // 全局loading
        LoadingDialogV2(loadingState)

        // 充值相关弹窗
        if (rechargeState.showPayment) {
            // showPayment must only be true while paymentArgs is set, or the !! throws.
            CoinRechargeDialog(rechargeState.paymentArgs!!)
        }

        if (rechargeState.showError) {
            // A null error message is shown as an empty string.
            RechargeResultDialog(null, rechargeState.errorMessage ?: "")
        }

        if (rechargeState.showEvaluate) {
            // Negative and praise actions both call dismissEvaluate, so either one closes the
            // dialog in the same way.
            FiveStarPraiseDialog(
                visible = true,
                onNegative = { CoinRechargeViewModel2.dismissEvaluate() },
                onPraise = { CoinRechargeViewModel2.dismissEvaluate() },
            )
        }

        if (HomeDialogManager.getState().value.homeDialogType == DialogType.MigrateUser) {
            // strongGuideConfigData must be non-null whenever the home dialog type is MigrateUser.
            StrongGuideDialog(UserStateManager.getState.strongGuideConfigData!!, onClick = { _, _ -> })
        }

        // callStatus 1 shows the level-one dialog and 2 shows the level-two dialog; any other
        // positive value shows neither. callResult and callChannel must both be set while either
        // dialog is shown.
        if (rechargeState.callStatus > 0) {
            if (rechargeState.callStatus == 1) {
                EvaluateBroadcasterLevelOneDialog(true, rechargeState.callResult!!, rechargeState.callChannel!!)
            }
            if (rechargeState.callStatus == 2) {
                EvaluateBroadcasterLevelTwoDialog(
                    true,
                    rechargeState.callResult!!,
                    rechargeState.callChannel!!,
                    if (rechargeState.score == 1) {
                        rechargeState.callResult!!.tagList
                    } else {
                        rechargeState.callResult!!.badTagList
                    }
                )
            }
        }

        if (rechargeState.showRechargeDialog) {
            // A null pay source is passed as an empty string.
            RechargeDialog(paySource = rechargeState.rechargePaySource ?: "")
        }

        if (rechargeState.showBroadcasterInfo) {
            // Missing nickname, avatar or pay source become empty strings, and dismissing the
            // dialog clears its state through dismissBroadcasterInfo.
            RechargeCallBackDialog(
                show = true, nickName = rechargeState.nickName ?: "", avatarUrl = rechargeState.avatarUrl ?: "",
                paySource = rechargeState.infoPaySource ?: "", onDismiss = { CoinRechargeViewModel2.dismissBroadcasterInfo() }, onConfirm = {}
            )
        }

        if (rechargeState.showVipSubscription) {
            PopupDialog()
        }

        // toast
        var isToastVisible by remember { mutableStateOf(false) }
        // Toast text and visibility are remembered here, so they survive recomposition and are
        // shared with the collector below.
        var content by remember { mutableStateOf("") }
        LaunchedEffect("Toast") {
            // The collector handles one message at a time. onEach suspends in delay, so the next
            // message is not taken until the current one has been shown for 1000 ms. Two messages
            // sent together therefore show one after the other, about a second each.
            ToastHelper.toasts.onEach { data ->
                when (data) {
                    is Int -> {
                        // An Int is read as a string resource id. Any other type leaves the
                        // previous content unchanged but still shows the toast for a second.
                        content = context.getString(data)
                    }

                    is String -> {
                        content = data
                    }

                    else -> {}
                }
                isToastVisible = true
                delay(1000)
                isToastVisible = false
            }.launchIn(this)
        }
        if (isToastVisible) {
            // visible is fixed to true and the outer if adds or removes the node, so the fade-out
            // spec has no effect when isToastVisible turns false.
            AnimatedVisibility(
                visible = true,
                modifier = Modifier
                    .zIndex(2.1474836E9f)
                    .navigationBarsPadding()
                    .padding(bottom = 40.dp)
                    .wrapContentSize()
                    .align(Alignment.BottomCenter),
                enter = fadeIn(spring(stiffness = 200f)),
                exit = fadeOut(spring(stiffness = 200f)),
            ) {
                // The message sits in a white rounded box with 20 dp of horizontal and 10 dp of
                // vertical padding, wrapped to the size of the text.
                Box(
                    Modifier
                        .wrapContentSize()
                        .background(Color.White, RoundedCornerShape(15.dp))
                        .padding(horizontal = 20.dp, vertical = 10.dp)
                ) {
                    Text(content, style = ThemeColors.labelStyle.copy(color = ThemeColors.secondaryTextColor))
                }
            }
        }
    }
}
