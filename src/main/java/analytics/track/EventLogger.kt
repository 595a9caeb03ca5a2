/*
 * Sends analytics: purchases go to Facebook, AppsFlyer and Firebase, and event lists go to the
 * app's own server through ApiService.liveChat. Every member lives in the companion object
 * Tracker, so callers need no instance, and secId and the cached FirebaseAnalytics are shared by
 * all calls. logPurchase fans one amount and currency out to the three purchase loggers, and
 * logFaqEvaluate routes a FAQ rating through logToServer before showing a toast.
 */
package analytics.track

import android.os.Bundle
import app.api.ApiService
import app.userinit.AppScope
import storage.PreferenceStore
import app.support.AppLogger
import app.support.ToastHelper
import app.user.UserManager
import app.user.UserStateManager
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.Utils
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanrezo.R
import com.lanrezo.data.models.FAQEvent
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Currency

abstract class EventLogger {
    companion object Tracker {
        /**
         * Stamped into each server log as sec_id and then incremented, so the first payload built
         * carries 0, the next 1, and so on for the life of the process.
         */
        var secId = 0
        private var analytics: FirebaseAnalytics? = null

        /**
         * Returns at once, because the work runs in a coroutine on AppScope.scope. Any exception,
         * including a failed request, is caught and logged, so callers never see a failure.
         */
        fun logToServer(
            list: List<*>?,
            logType: String = "event",
            subType: String?,
            behavior: String = "event",
        ) {
            AppScope.scope.launch {
                try {
                    // lan_id is the MD5 hex of the current millisecond time joined to the Android
                    // ID, so two logs from one device in the same millisecond share it. tm is read
                    // separately and can differ from that time.
                    val chatMsg = mutableMapOf<String, Any?>(
                        "data" to list,
                        "log_type" to logType,
                        "subtype" to subType,
                        "behavior" to behavior,
                        "android_id" to DeviceUtils.getAndroidID(),
                        "user_id" to UserManager.userId(),
                        "pkg" to AppUtils.getAppPackageName(),
                        "ver" to AppUtils.getAppVersionName(),
                        "platform" to "Android",
                        "platform_ver" to DeviceUtils.getSDKVersionName(),
                        "model" to DeviceUtils.getModel(),
                        "lan_id" to EncryptUtils.encryptMD5ToString(System.currentTimeMillis().toString() + DeviceUtils.getAndroidID()),
                        "sec_id" to secId++,
                        "sys_lan" to LanguageUtils.getSystemLanguage().language,
                        "country" to UserManager.state.value.userInfo?.country,
                        "is_in_bg" to false,
                        "is_anchor" to (UserManager.state.value.userInfo?.userType == 2),
                        "client_type" to "common",
                        "bizver" to "",
                        "tm" to System.currentTimeMillis()
                    )
                    //添加AppsFlyerHeaders
                    val appsFlyerHeaders = PreferenceStore.getString("appsFlyerHeaders").orEmpty()
                    // The stored value is a JSON object. Its keys are merged after the fixed ones,
                    // so a stored key such as tm replaces the value set above.
                    if (appsFlyerHeaders.isNotEmpty()) {
                        val map = GsonUtils.fromJson(appsFlyerHeaders, Map::class.java)
                        chatMsg.putAll(map as Map<out String, Any?>)
                    }
                    val serverStatus =
                        ApiService.apiService.liveChat(data = listOf(chatMsg as Map<String, Any>))
                } catch (e: Exception) {
                    AppLogger.error("$e")
                }
            }
        }

        /**
         * Each argument falls back first to the current order and then to a default. With no
         * arguments and no order, 0.0 USD is logged; logPurchase(9.99) with an order paid in EUR
         * logs 9.99 EUR.
         */
        fun logPurchase(d: Double? = null, s: String? = null) {
            // Only Facebook depends on SDK initialisation; AppsFlyer and Firebase are always
            // called.
            if (FacebookSdk.isInitialized()) {
                logFacebookPurchase(
                    d ?: OrderRepository.currentOrder?.paidAmount ?: 0.0,
                    s ?: OrderRepository.currentOrder?.paidCurrency ?: "USD"
                )
            }
            logAppsFlyerPurchase(
                d ?: OrderRepository.currentOrder?.paidAmount ?: 0.0,
                s ?: OrderRepository.currentOrder?.paidCurrency ?: "USD"
            )
            logFirebasePurchase(
                d ?: OrderRepository.currentOrder?.paidAmount ?: 0.0,
                s ?: OrderRepository.currentOrder?.paidCurrency ?: "USD"
            )
        }

        /**
         * Revenue and price carry the same amount. There is no try here, so unlike the other two
         * loggers an exception propagates to the caller.
         */
        fun logAppsFlyerPurchase(d: Double, paidCurrency: String) {
            val map = mutableMapOf<String, Any>()
            map[AFInAppEventParameterName.REVENUE] = d
            map[AFInAppEventParameterName.PRICE] = d
            map[AFInAppEventParameterName.CURRENCY] = paidCurrency
            AppsFlyerLib.getInstance()
                .logEvent(Utils.getApp(), AFInAppEventType.PURCHASE, map)
        }

        fun logFacebookPurchase(d: Double, paidCurrency: String) {
            // Only an explicit false opts out; a null strategyData or null flag still reports.
            if (UserStateManager.getState.strategyData?.isReportFB == false) {
                return
            }
            try {
                val logger = AppEventsLogger.newLogger(Utils.getApp())
                logger.logEvent("purchase_success")
                // Currency.getInstance throws for a code that is not ISO 4217, and the catch turns
                // that into a log line.
                logger.logPurchase(BigDecimal(d), Currency.getInstance(paidCurrency))
            } catch (e: Exception) {
                AppLogger.error("logPayFBEvent $e")
            }
        }

        fun logFirebasePurchase(d: Double, paidCurrency: String) {
            // FirebaseAnalytics is fetched once and cached for later calls.
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(Utils.getApp())
            }
            try {
                val bundle = Bundle()
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, d)
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, paidCurrency)
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, d)
                analytics?.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
            } catch (e: Exception) {
                AppLogger.error("logPayFireBaseEvent $e")
            }
        }

        /**
         * The toast is shown before the coroutine has sent anything, so it appears even if sending
         * fails.
         */
        fun logFaqEvaluate(faqEvent: FAQEvent) {
            logToServer(listOf(faqEvent), subType = faqEvent.subType)
            AppLogger.info("log Eval Event: $Unit")
            ToastHelper.showToast(R.string.faq_evaluate_success)
        }
    }
}
