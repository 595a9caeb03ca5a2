/*
 * Runs a device-based login: startLogin calls login in the view model scope, which trades the
 * unique device id for a token, stores the token and registration flag in UserManager, runs the
 * startup steps and routes to registration or home. After that it submits saved install-referer
 * arguments in the background and may report a launch. The remember-login checkbox is read once
 * from PreferenceStore and mirrored in a state flow, and setLoginIsChecked updates both. Every
 * path through login hides the global loading indicator.
 */
package com.lanrezo.ui.pages.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiService
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.ensureLeadingSlash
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
import storage.PreferenceStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor() : ViewModel() {


    /**
     * This is read only once at construction, and setLoginIsChecked never writes back to it.
     */
    private var rememberLogin: Boolean    =  PreferenceStore.getBoolean("loginIsChecked", false)

    val loginIsChecked = MutableStateFlow(rememberLogin)
    /**
     * 提交应用安装来源参数
     */
    private fun submitInstallReferer() {
        // It runs on the IO dispatcher, and any parse or network failure is only logged, so it
        // never changes the outcome of the login that started it.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val refererJson = PreferenceStore.getString("INSTALL_REFERER_ARGS");
                if (refererJson.isNullOrEmpty()) {
                    AppLogger.debug("Because the json is null Or empty so ${"5d40a794-596b-47a5-b1cd-f34c60f5e14d".ensureLeadingSlash()} will not call.")
                    return@launch
                }
                val requestArgs = GsonUtils.fromJson(refererJson, AppInstallRefererArgs::class.java)
                val api = ApiService.apiService
                api.submitInstallReferer(data = requestArgs);
            } catch (ex: Exception) {
                AppLogger.error("submitInstallReferer:${ex.toString()}")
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
            LoadingController.show()
            val api = ApiService.apiService
            val deviceId = DeviceUtils.getUniqueDeviceId()
            val result = api.oauth(oauthType = 4, token = deviceId);
            // A null or empty map counts as an API error, so it goes to the ApiException branch
            // and its message is shown.
            if (result.isNullOrEmpty()) {
                throw ApiException("Login fail.")
            }
            AppLogger.info("登录成功的结果:result")
            val token = result["token"].toString();
            UserManager.setToken(token)
            // A missing or non-Boolean value makes this cast throw, and the generic Exception
            // branch handles it.
            val isFirstRegister = result["isFirstRegister"] as Boolean;
            UserManager.setFirstRegister(isFirstRegister)
            UserManager.setLoggedIn(true);
            // 记录当前登录时间戳
            PreferenceStore.putLong("userLoginTime", System.currentTimeMillis())
            AppScope.runStartupSteps();
            if (isFirstRegister) {
                //记录注册时间
                PreferenceStore.putLong("registerTime", System.currentTimeMillis())
                Navigator.navigateTo(Route.Register.route)
            } else {
                Navigator.navigateOff(Route.Home.route)
            }
            submitInstallReferer();
            AppConfigManager.maybeReportLaunch()
            // 隐藏Loading
            LoadingController.hide()
        } catch (e: ApiException) {
            // 隐藏Loading
            LoadingController.hide()
            // API 错误
            ApiErrorUtil.showApiError(e)
        } catch (e: Exception) {
            LoadingController.hide()
            ApiErrorUtil.showGenericError(e);
        }
    }

    fun startLogin() {
        viewModelScope.launch {
            login();
        }
    }
}
