/*
 * Translates text into the app's current language, using a database table both as a cache of
 * results and as a record of each text's detected source language. translateContent resolves the
 * source language, returns a cached result if there is one, and otherwise calls translateText,
 * which requests a translation and stores it. The companion's translationEnabled flag is set at
 * the start of each translateContent call, and detectLanguage and translateText pass it to
 * NetworkPing.checkConnection and ApiErrorUtil.showError.
 */
package app.data.translate

import apierror.ApiErrorUtil
import apierror.ApiException
import app.support.AppLogger
import app.support.ToastHelper
import app.support.toJson2
import app.user.AppConfigManager
import config.ConfigKeys
import com.lanrezo.data.db.AppDatabase
import com.lanrezo.data.db.TranslateContentLog
import com.lanrezo.network.error.ApiClient

abstract class TranslationRepository {
    companion object {
        // Whether errors of the current translation are shown to the user
        private var translationEnabled = true

        fun currentTargetLanguage(): String {
            return LanguageManager.currentLanguageCode()
        }

        suspend fun translateContent(
            originContent: String,
            languageCode: String? = null,
            isShowToast: Boolean = true
        ): String? {
            // Kept in the shared companion flag so the private helpers, which take no toast
            // argument, use the same setting for the rest of this call.
            this.translationEnabled = isShowToast
            try {
                val targetLanguage = currentTargetLanguage()
                // An explicit languageCode skips detection; otherwise a null detection result ends
                // the call with null before the cache is read.
                val sourceCode = languageCode ?: detectLanguage(originContent, targetLanguage) ?: return null
                val dbOnceData = getCachedTranslateContent(originContent, targetLanguage)
                AppLogger.info("when translateContent the dbOnceData is $dbOnceData")
                // A cached row with a null translateResult falls through to a fresh request, whose
                // result is inserted as a new row.
                dbOnceData?.translateResult?.let {
                    return it
                }
                return translateText(
                    originContent = originContent,
                    sourceLanguage = sourceCode,
                    targetLanguage = targetLanguage
                )
            } catch (e: Throwable) {
                ApiErrorUtil.showError(e, isShowToast)
                return null
            }
        }

        fun getCachedTranslateContent(originContent: String, targetLanguage: String): TranslateContentLog? {
            AppLogger.info("When getTranslateContentDaoFromDb() the originContent is $originContent and targetLanguage is $targetLanguage")
            return try {
                AppDatabase.getInstance().translateContentDao().getLanguageRecord(originContent, targetLanguage)
            } catch (e: Exception) {
                AppLogger.error("getTranslateContentDaoFromDb::e.message::" + e.message + "}")
                null
            }
        }

        private suspend fun detectLanguage(originContent: String, targetLanguage: String): String? {
            try {
                AppLogger.info("[translateCheckCurrentLanHandle] translateCheckCurrentLanHandle::originContent::$originContent, targetLanguage::$targetLanguage")
                val sourceLogResult = AppDatabase.getInstance().translateContentDao().getLanguageRecord(originContent, targetLanguage)
                AppLogger.info("[translateCheckCurrentLanHandle] The sourceLogResult is ${sourceLogResult?.toJson2()}")
                // This is the same row lookup as getCachedTranslateContent, so a source stored by
                // an earlier translation avoids a network detect call.
                val detectedLanguage = sourceLogResult?.source.orEmpty()
                if (detectedLanguage.isNotEmpty()) {
                    return detectedLanguage
                }
                if (!NetworkPing.checkConnection(translationEnabled)) {
                    return null
                }
                val key = AppConfigManager.findConfigValue(ConfigKeys.gltKey).orEmpty()
                val result = ApiClient.instance.detect(key = key, text = originContent).let {
                    if (it == null) throw ApiException("detect error.")
                    // If detections itself is empty, firstOrNull gives null and this check passes;
                    // first() then throws NoSuchElementException, which the catch reports like any
                    // other failure.
                    if (it.detections.firstOrNull()?.isEmpty() == true) throw ApiException("detect error.")
                    AppLogger.info("result ::" + it + " ")
                    it.detections.first().first().language
                }
                return result
            } catch (e: Throwable) {
                ApiErrorUtil.showError(e, translationEnabled)
                return null
            }
        }

        private suspend fun translateText(
            originContent: String,
            sourceLanguage: String,
            targetLanguage: String
        ): String? {
            // Connectivity is checked first, so with no connection an empty input returns null
            // without the empty-content toast.
            if (!NetworkPing.checkConnection(translationEnabled)) {
                return null
            }
            if (originContent.isEmpty()) {
                if (translationEnabled) ToastHelper.showToast("The origin content is null.")
                return null
            }
            val key = AppConfigManager.findConfigValue(ConfigKeys.gltKey).orEmpty()
            try {
                val result = ApiClient.instance.translate(
                    key = key,
                    text = originContent,
                    source = sourceLanguage,
                    target = targetLanguage
                ).let {
                    if (it == null) throw ApiException("translate error.")
                    if (it.translations.isEmpty()) throw ApiException("No translate content.")
                    it.translations[0].translatedText
                }
                // Only a successful translation is stored, together with its source language, so
                // later calls for the same text and target skip both detection and the request.
                AppDatabase.getInstance().translateContentDao().insert(
                    TranslateContentLog(
                        source = sourceLanguage,
                        target = targetLanguage,
                        translateResult = result,
                        originContent = originContent
                    )
                )
                return result
            } catch (e: Throwable) {
                // On failure the untranslated text is shown instead
                return originContent
            }
        }
    }
}
