/*
 * Caches API responses in PreferenceStore: isCachedPath decides which paths qualify, buildKey and
 * toQuery build a per-user key, and store writes the body in the background.
 */
package cache

import app.support.ensureLeadingSlash
import app.user.UserManager
import app.userinit.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.PreferenceStore

abstract class ResponseCache {
    companion object {
        // Writes the response body to storage in the background
        fun store(cacheKey: String, responseBodyString: String) {
            // Launched on the app scope's IO dispatcher, so the caller returns before the write
            // finishes and an immediate read may miss it.
            AppScope.scope.launch(Dispatchers.IO) {
                run {
                    PreferenceStore.putString(cacheKey, responseBodyString)
                }
            }
        }

        /**
         * Request paths whose responses ResponseInterceptor caches (the pages read them back under
         * the same "/path?query" key); compared by exact string equality in isCachedPath.
         */
        private val cachedPaths = listOf(
            "2bf0ff2e-daea-4dc2-805e-74df0fcf424c".ensureLeadingSlash(),
            "e49e55c2-5eae-412f-8d06-1c3bbf1c0984".ensureLeadingSlash(),
            "e97541fd-44b8-430c-92cd-fcc121bbf5bb".ensureLeadingSlash(),
            "70ccf544-06a8-4ec1-a1f7-e6b46a03acf0".ensureLeadingSlash(),
        )

        fun isCachedPath(url: String): Boolean {
            return cachedPaths.contains(url)
        }

        fun buildKey(value: String): String {
            // Ties entries to the signed-in user, e.g. "cache::/p?a=1::42" for userId 42; with no
            // userInfo the suffix reads "null".
            return "${"cache::$value::${UserManager.state.value.userInfo?.userId}"}"
        }

        fun toQuery(mapParam: Map<String, Any?>): String {
            if (mapParam.isEmpty()) {
                return ""
            }
            // Floats and doubles are truncated to Int, so {page=2.0, size=20} gives
            // "?page=2&size=20". Entries keep the map's order and are not URL-encoded.
            return "?" + mapParam.entries.joinToString("&") { (key, value) ->
                "$key=${
                    when (value) {
                        is Float, is Double -> (value as Number).toInt()
                        else -> value
                    }
                }"
            }
        }
    }
}
