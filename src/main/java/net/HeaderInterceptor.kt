/*
 * For calls to the API host, rebuilds the outgoing OkHttp request with app, device, language,
 * country and auth headers, then sends it down the chain. Attribution headers are added only when
 * stored attribution data exists. `request` is reassigned to the rebuilt copy before
 * `chain.proceed`.
 */
package net

import app.data.translate.LanguageManager
import app.user.AppConfigManager
import app.user.UserManager
import com.blankj.utilcode.util.AppUtils
import app.api.ApiService
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LanguageUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds client headers only to requests to the API host (ApiService.baseUrl); requests to any other
 * host pass through unchanged.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Only the host is compared, so scheme, port and path of the base URL are ignored.
        // `toHttpUrl` throws if the base URL is not a valid http(s) URL.
        val isApiHost = request.url.host == ApiService.baseUrl.toHttpUrl().host

        if (isApiHost) {
            val locale = LanguageUtils.getSystemLanguage()
            val lang = LanguageManager.currentLanguageCode()
            val pkg = AppUtils.getAppPackageName() // package name
            val appVer = AppUtils.getAppVersionName()
            val deviceId = DeviceUtils.getAndroidID()
            val model = DeviceUtils.getModel()
            val rcType = AppConfigManager.getCountryCode()
            val sysLan = locale.language
            // The token is read on each call, so every request carries the session that is current
            // when it is sent.
            val token: String? = UserManager.state.value.token
            // `header()` replaces any existing value with the same name. With a null or empty
            // token, Authorization is still sent, set to an empty string.
            val builder = request.newBuilder()
                .header("lang",lang)
                .header("sys_lan",sysLan)
                .header("pkg",pkg)
                .header("ver",appVer)
                .header("device-id",deviceId)
                .header("is_anchor","false")
                .header("model",model)
                .header("platform","Android")
                .header("rc_type",rcType)
                .header("content-type","application/json")
                .header("Authorization",if(true==token?.isNotEmpty()) "Bearer $token" else "")

            // Attribution data, when present, is forwarded as extra headers
            AppConfigManager.getAppsFlyerData()?.let {appsFlyerData ->
                request = builder
                    .header("utm_source",(appsFlyerData["media_source"]?:"") as String)
                    .header("af_adgroup_id",(appsFlyerData["adgroup_id"]?:"") as String)
                    .header("af_adset",(appsFlyerData["adset"]?:"") as String)
                    .header("af_adset_id",(appsFlyerData["adset_id"]?:"") as String)
                    .header("af_status",(appsFlyerData["af_status"]?:"") as String)
                    .header("af_agency",(appsFlyerData["agency"]?:"") as String)
                    .header("af_channel",(appsFlyerData["af_channel"]?:"") as String)
                    .header("campaign",(appsFlyerData["campaign"]?:"") as String)
                    .header("campaign_id",(appsFlyerData["campaign_id "]?:"") as String)
                    .build()
            }?: run {
                // Without attribution data, only the base headers are applied.
                request = builder.build()
            }
        }



        // `request` is the rebuilt copy for API-host calls and the untouched original otherwise.
        return chain.proceed(request.takeIf { isApiHost } ?: request)
    }
}
