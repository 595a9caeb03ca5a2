/*
 * Resolves the app locale from a stored language code, else a supported system language, else
 * English, and applies it to a given context and the application context. setLanguage writes the
 * code under "CurrentLanguageKey" that currentLocale reads back, so tags and display names follow
 * the last saved choice.
 */
package app.data.translate

import android.content.Context
import app.support.AppLogger
import app.support.EventDispatcher
import app.support.NamedValue.Companion.named
import app.support.applyLocale
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.Utils
import storage.PreferenceStore
import java.util.Locale

abstract class LanguageManager {
    companion object {
        /**
         * Only the system language is checked against this list; a stored code is used even if it
         * is absent here.
         */
        val supportedLanguages = listOf(
            "en", "zh",
            "ar", "es",
            "th", "fr",
            "pt", "tr",
            "ko", "de",
            "ja", "it",
            "hi"
        )

        private fun isSupportedLanguage(language: String): Boolean {
            return supportedLanguages.contains(language)
        }

        fun applyLocale(context: Context) {
            val locale = currentLocale()
            AppLogger.error("Theme.locale:${locale.language}")
            context.applyLocale(locale)

            // Apply the same locale to the application context as well
            Utils.getApp().applyLocale(locale)
        }

        fun currentLanguageName(): String {
            return getLanguageDisplayName(currentLanguageCode())
        }

        /**
         * A non-empty stored code wins over the system language, and "zh" from either source
         * becomes zh-TW, so a system zh-CN also yields zh-TW. Example: nothing stored and system
         * "fr-CA" gives Locale("fr"), dropping the country.
         */
        fun currentLocale(): Locale {
            val language = PreferenceStore.getString("CurrentLanguageKey")
            val locale = LanguageUtils.getSystemLanguage()
            return when {
                !language.isNullOrEmpty() -> if (language == "zh") Locale(
                    "zh",
                    "TW"
                ) else Locale(language)
                isSupportedLanguage(locale.language) -> if (locale.language == "zh") Locale(
                    "zh",
                    "TW"
                ) else Locale(locale.language)
                else -> Locale.ENGLISH
            }
        }

        fun currentLanguageCode(): String {
            return currentLocale().language
        }

        /**
         * Example: stored "zh" yields "zh-TW", while stored "de" has an empty country and yields
         * "de".
         */
        fun currentLocaleTag(): String {
            val locale = currentLocale()
            return if (!locale.country.isNullOrEmpty()) {
                "${locale.language}-${locale.country}"
            } else {
                locale.language
            }
        }

        /**
         * Unknown or empty codes get the English label, matching the English fallback in
         * currentLocale.
         */
        fun getLanguageDisplayName(language: String): String {
            return when (language) {
                "en" -> "English"
                "zh" -> "中文（繁體）"
                "ar" -> "بالعربية"
                "es" -> "Español"
                "th" -> "ภาษาไทย"
                "fr" -> "Français"
                "pt" -> "Português"
                "tr" -> "Türkçe"
                "ko" -> "한국어"
                "de" -> "Deutsch"
                "ja" -> "日本語"
                "it" -> "Italiano"
                "hi" -> "हिन्दी"
                else -> "English"
            }
        }

        /**
         * The raw code is stored rather than the locale, so zh-TW is re-derived on each read; the
         * refresh event is posted only after both contexts are updated.
         */
        fun setLanguage(language: String, context: Context) {
            val locale = if (language == "zh") Locale("zh", "TW") else Locale(language)
            PreferenceStore.putString("CurrentLanguageKey", language)
            context.applyLocale(locale)
            Utils.getApp().applyLocale(locale)
            EventDispatcher.post("EVENT_REFRESH_HOME_TAB_TEXT".named())
        }
    }
}
