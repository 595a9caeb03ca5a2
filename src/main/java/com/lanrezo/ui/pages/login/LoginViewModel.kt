package com.lanrezo.ui.pages.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import support.ensureLeadingSlash
import app.user.AppConfigManager
import app.user.LoadingController
import app.user.UserManager
import app.userinit.AppScope
import kotlinx.coroutines.flow.MutableStateFlow
import apierror.ApiErrorUtil
import apierror.ApiException
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.lanrezo.data.models.AppInstallRefererArgs
import dagger.hilt.android.lifecycle.HiltViewModel
import preferences.PreferenceStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor() : ViewModel() {


    private var rememberLogin: Boolean    =  PreferenceStore.getBoolean("loginIsChecked", false)

    val loginIsChecked = MutableStateFlow(rememberLogin)
    /**
     * 提交应用安装来源参数
     */
    private fun submitInstallReferer() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val refererJson = PreferenceStore.getString("INSTALL_REFERER_ARGS");
                if (refererJson.isNullOrEmpty()) {
                    AppLogger.getInstance().debug("Because the json is null Or empty so ${"5d40a794-596b-47a5-b1cd-f34c60f5e14d".ensureLeadingSlash()} will not call.")
                    return@launch
                }
                val requestArgs = GsonUtils.fromJson(refererJson, AppInstallRefererArgs::class.java)
                val api = ApiService.provider.getInstance()
                api.submitInstallReferer(args = requestArgs);
            } catch (ex: Exception) {
                AppLogger.getInstance().error("submitInstallReferer:${ex.toString()}")
            }
        }
    }
    fun setLoginIsChecked(input: Boolean) {
        loginIsChecked.value = input
        PreferenceStore.putBoolean("loginIsChecked", input)
    }

    suspend fun login() {
        try {
            // 显示全局 Loading
            LoadingController.showLoading()
            val api = ApiService.provider.getInstance()
            val deviceId = DeviceUtils.getUniqueDeviceId()
            val result = api.oauth(loginType = 4, deviceId = deviceId);
            if (result.isNullOrEmpty()) {
                throw ApiException("Login fail.")
            }
            AppLogger.getInstance().info("登录成功的结果:result")
            val token = result["token"].toString();
            UserManager.setToken(token)
            val isFirstRegister = result["isFirstRegister"] as Boolean;
            UserManager.setFirstRegister(isFirstRegister)
            UserManager.setLoggedIn(true);
            // 记录当前登录时间戳
            PreferenceStore.putLong("userLoginTime", System.currentTimeMillis())
            AppScope.runStartupSteps();
            if (result["isFirstRegister"] as Boolean) {
                //记录注册时间
                PreferenceStore.putLong("registerTime", System.currentTimeMillis())
                Navigator.navigateTo(Route.RegisterRoute.getRoute())
            } else {
                Navigator.navigateOff(Route.HomeRoute.getRoute())
            }
            submitInstallReferer();
            AppConfigManager.maybeReportLaunch()
            // 隐藏Loading
            LoadingController.hideLoading()
        } catch (e: ApiException) {
            // 隐藏Loading
            LoadingController.hideLoading()
            // API 错误
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            LoadingController.hideLoading()
            ApiErrorUtil.showGenericError(e);
        }
    }

    fun startLogin() {
        viewModelScope.launch {
            login();
        }
    }
}
