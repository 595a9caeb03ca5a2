package app.user

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import app.api.ApiService
import app.dialog.migrate.HomeDialogManager
import app.support.PageUtil
import app.support.RouterHelper
import app.support.ToastHelper
import app.support.logger
import app.support.string
import app.userinit.AppScope
import apierror.ApiException
import com.lanrezo.R
import com.lanrezo.data.models.BannerInfo
import com.lanrezo.data.models.StrongGuideConfigData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object GuideNavigator {

    /**
     * Only this object writes the banner state; callers get the read-only view below.
     */
    private val bannerState = mutableStateOf(BannerState())
    val readonlyBannerState: State<BannerState> get() = bannerState
    private var retryCount = 0


    private suspend fun fetchBanners() {
        try {
            logger.d("start getBannerList()")
            val strongGuideConfig = ApiService.provider.api().strongGuideConfig()
            logger.d("The banner data is $strongGuideConfig")
            updateBanners(strongGuideConfig)
            bannerState.value.containsPromoBanner()
        } catch (e: Exception) {
            onLoadError(e)
        }
    }

    private fun showStrongGuide(context: Context) {
        val strategyResult = AppStrategy.state().strategyResult
        // With the switch on, the guide shows as a dialog; otherwise it routes straight to the
        // target. Both paths expect the config, which checkAndShowStrongGuide stores first.
        if (strategyResult != null && strategyResult.isSwitchStrongGuide) {
            val strongGuideConfigData = AppStrategy.state().strongGuideConfigData
            HomeDialogManager.showMigrateUser(strongGuideConfigData!!)
        } else {
            logger.i(R.string.the_function_is_not_enable.string)
            val strongGuideConfigData = AppStrategy.state().strongGuideConfigData
            routeStrongGuide(context, strongGuideConfigData!!)
        }
    }


    // Retries the banner load after a second, at most three times in total
    private suspend fun onLoadError(e: Exception) {
        // The pre-increment makes the fourth failure stop: counts 1 to 3 retry, 4 returns. The
        // counter lives as long as this object.
        if (++retryCount > 3) return
        delay(1000L)
        fetchBanners()
        logger.e(e.toString())
    }


    private fun updateBanners(banners: List<BannerInfo>) {
        bannerState.value = BannerState(banners = banners)
    }

    private fun openGuideUrl(context: Context, jumpUrl: String) {
        // This runs in the app-wide scope, so it is not tied to the caller.
        AppScope.instance.scope.launch {
            PageUtil.openGooglePlayLink(context, jumpUrl)
        }
    }


    /**
     * 点击横幅
     */
    fun onBannerClick(context: Context, item: BannerInfo) {
        logger.i("[item.type is ${item.type}] When click banner in BannerLogic the data is $item")
        // Type 1 opens jumpUrl with a template and type 4 opens it directly; both need jumpUrl
        // non-null. Type 2 does nothing, type 3 shows the strong guide, and any other type shows a
        // toast.
        when (item.type) {
            1 -> {
                RouterHelper.openWithTemplate(item.jumpUrl!!, item.templateName)
            }

            2 -> {
            }

            3 -> {
                // 强引导
                checkAndShowStrongGuide(context)
            }

            4 -> {
                RouterHelper.openUrl(item.jumpUrl!!)
            }

            else -> {
                ToastHelper.instance.showToast(R.string.stay_tuned)
            }
        }
    }

    fun checkAndShowStrongGuide(context: Context) {
        // The config is fetched on first need and stored before showing, so later calls skip the
        // request. A null response becomes an exception so it reaches the same error toast.
        if (AppStrategy.state().strongGuideConfigData == null) {
            AppScope.instance.scope.launch {
                try {
                    val data = ApiService.provider.api().saveUserInfo()
                        ?: throw ApiException("null banner.")

                    AppStrategy.setStrongGuideConfig(data)
                    showStrongGuide(context)
                } catch (e: Exception) {
                    logger.i("The AppStrategy.state().strongGuideConfigData is null.")
                    ToastHelper.instance.showToast(R.string.an_error_occurred)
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
        // A null or 0 source opens this app's page, 1 opens the store details for pkgname, and any
        // other value opens url.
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
        // Banners load only for logged-in users; otherwise the state stays as it was.
        if (!PreferenceManager.userState().value.isLogin()) return
        fetchBanners()
    }
}
