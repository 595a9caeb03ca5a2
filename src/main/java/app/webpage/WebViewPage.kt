package app.webpage

import app.support.AppLogger

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableFloatStateOf
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberSaveableWebViewState
import com.google.accompanist.web.rememberWebViewNavigator
import com.lanrezo.R
import com.lanrezo.ui.pages.webview.WebViewModel
import app.support.clickableNoRipple
import apierror.NetworkMonitor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.webbridge.AppWebViewClient
import app.webbridge.JsBridgeService
import app.route.Navigator
import ui.theme.AppBar
import ui.theme.ThemeColors
import app.data.translate.LanguageManager

/**
 * Shows viewModel.url in a web view with an optional app bar, a progress bar and an error overlay.
 * The WebView instance comes back from WebViewContent through its onWebView callback. The reload
 * effect, the back handling and the error retry all use that instance.
 */
@Composable
fun WebViewPage(
    viewModel: WebViewModel = viewModel()
) {
    // Holds the WebView handed back by WebViewContent's onCreated. It stays null until that
    // callback runs, and every user of it checks for null first.
    var webView by remember { mutableStateOf<WebView?>(null) }
    AppLogger.debug("WebViewPage::viewModel.url::" + viewModel.url)
    val sysUiController = rememberSystemUiController()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Only URLs ending with one of these two paths get an app bar. Every other page renders with
    // no top bar.
    val allowClose = viewModel.url.endsWith("/termConditions.html") || viewModel.url.endsWith("/privacyPolicy.html")
    // Keyed on Unit, so the observer is added once when the page enters composition. It is removed
    // in dispose so it never outlives the page.
    DisposableEffect(Unit) {
        val statusBarObserver = object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                // On resume the system bars turn transparent with light icons. On stop they stay
                // transparent but switch to dark icons.
                sysUiController.setSystemBarsColor(Color.Transparent, false, false)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                sysUiController.setSystemBarsColor(Color.Transparent, true, false)
            }
        }
        lifecycleOwner.lifecycle.addObserver(statusBarObserver)
        object : DisposableEffectResult {
            override fun dispose() {
                lifecycleOwner.lifecycle.removeObserver(statusBarObserver)
            }

        }
    }

    // Reading coinState.value here ties this composition to that state. Each change to it restarts
    // the effect below, which reloads the current page. While webView is still null the effect
    // does nothing.
    val reloadFlag = viewModel.coinState.value
    LaunchedEffect(reloadFlag) {
        webView?.apply {
            reload()
        }
    }
    Scaffold(
        topBar = {
            if (allowClose) {
                // A title of "ignore" is shown as a blank title. Any other value is shown as it
                // is.
                var isLegalPage = viewModel.titleState.value
                if (viewModel.titleState.value == "ignore") {
                    isLegalPage = ""
                }
                AppBar(
                    isLegalPage, ThemeColors.whiteColor,
                    onBack = {
                        goBackOrExit(webView)
                    },
                    titleColor = ThemeColors.iconColor,
                    iconTint = ColorFilter.lighting(ThemeColors.iconColor, ThemeColors.iconColor),
                )
            }
        },
        containerColor = Color.Transparent,
        content = { safeArea ->
            Box(modifier = Modifier.fillMaxSize()) {
                // These two states are written by WebViewContent's callbacks and read by the
                // progress bar and the error overlay below.
                val progress = remember { mutableFloatStateOf(0.0f) }
                val loadError = remember {
                    mutableStateOf(false)
                }
                Box(
                    modifier = Modifier
                        .padding(top = safeArea.calculateTopPadding())
                        .background(Color.White)
                        .fillMaxSize(), contentAlignment = Alignment.TopStart
                ) {
                    // The title from the page only fills titleState when viewModel.title is an
                    // empty string. A null title or a non-empty title leaves titleState as it is.
                    WebViewContent(viewModel.url, {
                        webView = it
                    }, progress = progress, loadError, loadComplete = {
                    }, onTitle = {
                        if (viewModel.title?.isEmpty() == true) {
                            viewModel.titleState.apply {
                                this.value = it
                            }
                        }
                    })
                    // The bar is visible only while progress is in (0, 1]. A progress of 0 hides
                    // it, and the finish callback sets progress back to 0.
                    if (progress.floatValue > 0 && progress.floatValue <= 1f) {
                        LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                            color = ThemeColors.gradientEnd, trackColor = ThemeColors.accentColor)
                    }
                }
                // The overlay is placed after the web content in the outer Box, so it draws on top
                // of the page and catches taps.
                if (loadError.value) {
                    showWebLoadError(loadError, webView)
                }
            }
        })
    // The system back gesture takes the same path as the app bar's back action.
    BackHandler {
        goBackOrExit(webView)
    }
}

/**
 * Builds the web view, forwards its progress, errors and title to the caller, and configures the
 * view once it is created.
 */
@Composable
fun WebViewContent(
    url: String,
    onWebView: (WebView) -> Unit,
    progress: MutableState<Float>,
    error: MutableState<Boolean>,
    loadComplete: () -> Unit,
    onTitle: (String) -> Unit
) {
    val localContext = LocalContext.current
    LanguageManager.applyLocale(localContext)
    val webViewState = rememberSaveableWebViewState()
    val webViewNavigator = rememberWebViewNavigator()
    val scope = rememberCoroutineScope()
    // Saveable state keeps the previous page across recreation. The url is loaded only when no
    // saved view state exists. The navigator is remembered, so this effect runs once per entry
    // into composition.
    LaunchedEffect(webViewNavigator) {
        webViewState.viewState ?: run {
            AppLogger.error("AccompanistWebView viewState bundle is null need to reload url : $url")
            webViewNavigator.loadUrl(url)
        }
    }
    // The second callback clears the error right away, calls loadComplete, and resets progress to
    // 0 one second later. The third callback flags an error when the view has no back history or
    // when the failing request is for the main frame. A null view alone does not flag an error.
    val webViewClient = remember {
        object : AppWebViewClient(
            localContext as Activity, {}, {
                // The one-second delay keeps the bar showing its final value briefly before it
                // hides. Because it runs on the composition scope, leaving composition cancels it.
                scope.launch {
                    delay(1000L)
                    progress.value = 0f
                }
                error.value = false
                loadComplete()
            }, { view, request, _ ->
                if ((view?.canGoBack() == false) || request?.isForMainFrame == true) error.value = true
            },

        ) {

        }
    }
    val webChromeClient = remember {
        object : AccompanistWebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress runs from 0 to 100 and is scaled to 0..1, so 45 becomes 0.45. Every
                // progress event also clears the error flag, so a later event hides an overlay
                // that was shown earlier.
                progress.value = (newProgress.toFloat() / 100)
                AppLogger.debug("When onPageStarted and the loadProgress.value is " + "${progress.value}, newProgress[" + newProgress + "]. newProgress.toFloat()::[" + newProgress.toFloat() + "].")
                error.value = false
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title is reported as an empty string.
                onTitle(title ?: "")
            }
        }
    }
    // Settings are applied in onCreated before the instance is passed up, so the caller only ever
    // holds a configured view.
    WebView(
        state = webViewState,
        modifier = Modifier.fillMaxSize(),
        navigator = webViewNavigator,
        onCreated = { webView ->
            configureWebView(webView)
            onWebView(webView)
        },
        client = webViewClient,
        chromeClient = webChromeClient
    )
}

/**
 * Draws a full-screen, tappable error overlay. Connectivity is read once per composition and picks
 * both the message and whether a tap retries. When it is offline, taps do nothing. When it is
 * online, a tap hides the overlay and reloads the page.
 */
@Composable
private fun showWebLoadError(
    loadError: MutableState<Boolean>,
    webView: WebView?
) {
    val isConnected = NetworkMonitor.isConnected()
    Box(
        Modifier
            .fillMaxSize()
            .clickableNoRipple {
                if (isConnected) {
                    loadError.value = false
                    webView?.reload()
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The content is shifted 48dp above the centre of the screen.
        Column(modifier = Modifier.offset(y = (-48).dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(imageVector = ImageVector.vectorResource(id = R.drawable.ic_empty), contentDescription = "error", tint = Color.White)
            Spacer(modifier = Modifier.height(15.dp))
            Text(text = stringResource(id = if (isConnected) R.string.server_error_click_to_reload else R.string.network_not_connected_try_again), style = TextStyle(color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.W600))

        }
    }
}

/**
 * Goes back in web history when it can. Otherwise it navigates home, which also happens when there
 * is no WebView yet.
 */
fun goBackOrExit(webView: WebView?) {
    if (webView != null && webView.canGoBack()) webView.goBack()
    else {
        Navigator.navigateHome()
    }
}

fun configureWebView(webView: WebView) {
    webView.settings.apply {
        loadWithOverviewMode = false
        useWideViewPort = true
        setSupportZoom(false)
        loadWithOverviewMode = true
        allowFileAccess = true
        // HTTPS pages may not load HTTP subresources.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Together with the next setting, this lets page scripts request new windows. Those
        // requests go to the chrome client's onCreateWindow.
        setSupportMultipleWindows(true)
        javaScriptCanOpenWindowsAutomatically = true
        javaScriptEnabled = true
        cacheMode = WebSettings.LOAD_DEFAULT
        domStorageEnabled = true
        databaseEnabled = true
    }
    // Any exception from removing these interfaces is swallowed, so the rest of the configuration
    // still runs.
    try {
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
    } catch (e: Exception) {
    }
    // This is a static call, so it affects every WebView in the process.
    android.webkit.WebView.enableSlowWholeDocumentDraw()
    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    val cookieManager = CookieManager.getInstance()
    // This view accepts cookies set by third-party origins.
    cookieManager.setAcceptThirdPartyCookies(webView, true)
    webView.settings.allowUniversalAccessFromFileURLs = false

    // Expose the app's JS bridge to the loaded page
    webView.addJavascriptInterface(JsBridgeService.api, JsBridgeService.api.serviceName)
    // 0 is a fully transparent ARGB colour, so the white Box behind the view shows through until
    // the page paints.
    webView.setBackgroundColor(0)
}
