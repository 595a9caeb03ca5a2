/*
 * Keeps the server app config as a list of name/data maps, cached in PreferenceStore and refreshed
 * by version, and drives install attribution from it. loadCachedAppConfig reads the cache, asks
 * the server for newer items, stores them and then calls initAppsFlyer, which needs the dev key
 * from that config. The AppsFlyer conversion callback stores the attribution data, and
 * maybeReportLaunch sends it once a user is logged in. readInstallReferrer separately saves the
 * Play install referrer as JSON under its own preference key.
 */
package app.user

import android.content.Context
import app.api.ApiService
import storage.PreferenceStore
import app.support.AppLogger
import app.userinit.AppScope
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.reflect.TypeToken
import com.lanrezo.data.models.AppInstallRefererArgs
import com.lanrezo.data.models.AppsFlyerArgs
import config.ConfigKeys
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The server's app config (items of {name, data}, versioned by ver) kept in PreferenceStore under
 * appConfigVer / appConfigList, plus the install attribution (AppsFlyer, install referrer).
 */
object AppConfigManager {
    /**
     * Null until the cache or the server provides items. While it is null, findConfigValue treats
     * every key as missing.
     */
    private var configList: List<Map<String, Any?>>? = null
    private var appsFlyerData: Map<String, Any>? = null
    /**
     * Reset to false when the report request throws, so a later call can try again.
     */
    private var launchReported = false
    /**
     * Set only once a dev key has been found, so initAppsFlyer can be called again after the
     * config arrives.
     */
    private var appsFlyerStarted = false

    /** Starts AppsFlyer with the dev key of the (cached) app config; without one it starts once the config arrives. */
    fun initAppsFlyer() {
        if (appsFlyerStarted) return
        loadCache()
        // Without a dev key the method returns without setting appsFlyerStarted, which lets the
        // later call from loadCachedAppConfig start AppsFlyer.
        val devKey = findConfigValue(ConfigKeys.afDevKey) ?: return
        appsFlyerStarted = true
        val app = Utils.getApp()
        AppsFlyerLib.getInstance().init(devKey, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                appsFlyerData = data
                // Reports at once if a user is already logged in. Otherwise the data waits in
                // appsFlyerData for a later maybeReportLaunch call.
                if (UserManager.isLoggedIn()) maybeReportLaunch()
            }
            override fun onConversionDataFail(error: String?) { AppLogger.error("AppsFlyer conversion: $error") }
            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {}
            override fun onAttributionFailure(error: String?) { AppLogger.error("AppsFlyer attribution: $error") }
        }, app)
        AppsFlyerLib.getInstance().start(app)
    }

    fun getAppsFlyerData(): Map<String, Any>? = appsFlyerData

    /** Sends the AppsFlyer attribution once per process, when it has arrived and a user is logged in. */
    fun maybeReportLaunch() {
        // The flag is set before the request is launched, so overlapping calls do not send the
        // data twice.
        val data = appsFlyerData ?: return
        if (launchReported || !UserManager.isLoggedIn()) return
        launchReported = true
        AppScope.scope.launch {
            try {
                // Every attribution value is turned into a string before AppsFlyerArgs.fromMap
                // builds the request body.
                ApiService.apiService.ascribeRecord(data = AppsFlyerArgs.fromMap(data.mapValues { it.value.toString() }))
            } catch (e: Exception) {
                launchReported = false
                AppLogger.error("ascribeRecord: $e")
            }
        }
    }

    /** Stores the Play install referrer as INSTALL_REFERER_ARGS, read by the login's submitInstallReferer. */
    fun readInstallReferrer(context: Context) {
        // Once a referrer has been stored, later calls skip connecting to the referrer service.
        if (!PreferenceStore.getString("INSTALL_REFERER_ARGS").isNullOrEmpty()) return
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        val d = client.installReferrer
                        PreferenceStore.putString("INSTALL_REFERER_ARGS", GsonUtils.toJson(AppInstallRefererArgs(
                            d.installReferrer, d.installVersion, d.installBeginTimestampSeconds,
                            d.installBeginTimestampServerSeconds, d.referrerClickTimestampSeconds,
                            d.referrerClickTimestampServerSeconds, d.googlePlayInstantParam
                        )))
                    } catch (e: Exception) {
                        AppLogger.error("install referrer: $e")
                    }
                }
                // The connection is closed whatever the response code, after any read.
                client.endConnection()
            }
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    /**
     * The country comes from the device's default locale, not from the server config.
     */
    fun getCountryCode(): String = Locale.getDefault().country

    /** Reads the cached config, then asks the server for a newer version and caches what it sends. */
    private fun loadCache() {
        // The stored JSON is parsed only while configList is still null, so server items already
        // in memory are never overwritten by the cache.
        if (configList == null) {
            configList = PreferenceStore.getString("appConfigList")?.let {
                GsonUtils.fromJson<List<Map<String, Any?>>>(it, object : TypeToken<List<Map<String, Any?>>>() {}.type)
            }
        }
    }

    /**
     * Loads the cache first, then asks the server for a config newer than the stored version and
     * caches what it returns. Failures are logged and leave the current config in place.
     */
    suspend fun loadCachedAppConfig() {
        loadCache()
        try {
            val ver = PreferenceStore.getInt("appConfigVer", 0)
            // The request sends the stored version, or 0 when none is stored. A response that is
            // not a map, or that lacks a data map, ends the refresh with nothing changed.
            val rsp = ApiService.apiService.getAppConfig(data = mapOf("ver" to ver)) as? Map<*, *>
            val data = rsp?.get("data") as? Map<*, *> ?: return
            @Suppress("UNCHECKED_CAST")
            val items = (data["items"] as? List<Map<String, Any?>>)?.takeIf { it.isNotEmpty() } ?: return
            configList = items
            PreferenceStore.putString("appConfigList", GsonUtils.toJson(items))
            // If the response carries no numeric ver, the old version is stored again.
            PreferenceStore.putInt("appConfigVer", (data["ver"] as? Number)?.toInt() ?: ver)
            // Called after the new items are in place, so a dev key that has just arrived can
            // start AppsFlyer.
            initAppsFlyer()
        } catch (e: Exception) {
            AppLogger.error("getAppConfig: $e")
        }
    }

    fun getAppConfigList(): List<Map<String, Any?>>? = configList

    /**
     * Returns the data of the first item whose name equals key, turned into text with toString. It
     * returns null when there is no config, no matching item, or no data on that item.
     */
    fun findConfigValue(key: String): String? =
        configList?.firstOrNull { it["name"] == key }?.get("data")?.toString()

    /** Whether the config carries the IM app key (the newer IM data set). */
    fun hasConfigKey(): Boolean = findConfigValue(ConfigKeys.rcAppKey) != null

    /** The IM app key of this install's config. */
    fun getChannelValue(): String? = findConfigValue(ConfigKeys.rcAppKey)
}
