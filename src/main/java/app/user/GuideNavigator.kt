/*
 * Loads banners into observable state and routes banner clicks, with type 3 starting the
 * strong-guide flow. refreshBanners fetches only for a logged-in user. fetchBanners either stores
 * the result or passes the failure to onLoadError, which waits a second and calls fetchBanners
 * again. The strong-guide flow fetches its config into UserStateManager when none is cached. It
 * then shows the migrate dialog if the strategy switch is on, and otherwise routes by the config's
 * source.
 */
package app.user

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import app.api.ApiService
import app.dialog.migrate.HomeDialogManager
import app.route.Navigator
import app.route.Route
import app.support.PageUtil
import app.support.ToastHelper
import app.support.AppLogger
import app.support.getStringResource
import app.userinit.AppScope
import apierror.ApiException
import com.lanrezo.R
import com.lanrezo.data.models.BannerInfo
import com.lanrezo.data.models.StrongGuideConfigData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object GuideNavigator {

    private val bannerState = mutableStateOf(BannerState())
    val readonlyBannerState: State<BannerState> get() = bannerState
    /**
     * Only ever incremented, in onLoadError, so the retry allowance is spent across every refresh,
     * not per call.
     */
    private var retryCount = 0


    private suspend fun fetchBanners() {
        try {
            AppLogger.debug("start getBannerList()")
            val bannerInfo = ApiService.apiService.bannerInfo()
            AppLogger.debug("The banner data is $bannerInfo")
            updateBanners(bannerInfo)
            bannerState.value.containsPromoBanner()
        } catch (e: Exception) {
            onLoadError(e)
        }
    }

    private fun showStrongGuide(context: Context) {
        val strategyResult = UserStateManager.getState.strategyData
        // A missing strategy counts as the switch being off and falls through to routing.
        if (strategyResult != null && strategyResult.isSwitchStrongGuide) {
            val strongGuideConfigData = UserStateManager.getState.strongGuideConfigData
            // Relies on the config being set, which checkAndShowStrongGuide ensures before it
            // calls this.
            HomeDialogManager.showMigrateUser(strongGuideConfigData!!)
        } else {
            AppLogger.info(getStringResource(R.string.the_function_is_not_enable))
            val strongGuideConfigData = UserStateManager.getState.strongGuideConfigData
            routeStrongGuide(context, strongGuideConfigData!!)
        }
    }


    // Retries the banner load after a second, at most three times in total
    private suspend fun onLoadError(e: Exception) {
        // With pre-increment, failures give retryCount values 1, 2 and 3, each of which retries.
        // The fourth failure reaches 4 and returns.
        if (++retryCount > 3) return
        delay(1000L)
        fetchBanners()
        // Runs only after the nested retry has returned, so in a chain of failures the innermost
        // error is logged first.
        AppLogger.error(e.toString())
    }


    private fun updateBanners(banners: List<BannerInfo>) {
        bannerState.value = BannerState(banners = banners)
    }

    private fun openGuideUrl(context: Context, jumpUrl: String) {
        // Launched in the app-wide scope so that non-suspending callers such as the routing code
        // can use it.
        AppScope.scope.launch {
            PageUtil.openGooglePlayLink(context, jumpUrl)
        }
    }


    /**
     * 点击横幅
     */
    fun onBannerClick(context: Context, item: BannerInfo) {
        AppLogger.info("[item.type is ${item.type}] When click banner in BannerLogic the data is $item")
        // Types 1 and 4 require a non-null jumpUrl, type 2 does nothing, and unknown types show a
        // toast.
        when (item.type) {
            1 -> {
                Navigator.navigateTo(Route.WebView.buildRoute(item.jumpUrl!!, item.templateName))
            }

            2 -> {
            }

            3 -> {
                // 强引导
                checkAndShowStrongGuide(context)
            }

            4 -> {
                PageUtil.openUrl(item.jumpUrl!!)
            }

            else -> {
                ToastHelper.showToast(R.string.stay_tuned)
            }
        }
    }

    fun checkAndShowStrongGuide(context: Context) {
        // The config is fetched only while it is uncached. Once stored, later clicks reuse it
        // without a request.
        if (UserStateManager.getState.strongGuideConfigData == null) {
            AppScope.scope.launch {
                try {
                    val data = ApiService.apiService.strongGuideConfig()
                        ?: throw ApiException("null banner.")

                    UserStateManager.setStrongGuideConfig(data)
                    showStrongGuide(context)
                } catch (e: Exception) {
                    AppLogger.info("The UserStateManager.getState.strongGuideConfigData is null.")
                    ToastHelper.showToast(R.string.an_error_occurred)
                }
            }
        } else {
            showStrongGuide(context)
        }
    }

    fun routeStrongGuide(
        context: Context,
        strongGuideConfigData: StrongGuideConfigData
    ) {
        // A null or 0 source opens the current app page. A source of 1 opens store details for
        // pkgname, and any other value opens url.
        when (strongGuideConfigData.source) {
            null, 0 -> {
                PageUtil.openCurrentAppPage()
            }
            1 -> {
                PageUtil.openPlayStoreDetails(strongGuideConfigData.pkgname)
            }

            else -> {
                openGuideUrl(context, strongGuideConfigData.url)
            }
        }
    }


    /**
     * 横幅加载
     */
    suspend fun refreshBanners() {
        // When logged out, no request is made and the banner state keeps its previous value.
        if (!UserManager.state.value.isLogin) return
        fetchBanners()
    }
}
