package config

import cache.ResponseCache
import app.support.ensureLeadingSlash

/** The goodsSearch request body. */
object PaymentConfig {
    fun getPayParams(): Map<String, Any> = mapOf("payChannel" to "GP")
}

/** The cache key ResponseInterceptor stores the goodsSearch reply under. */
object SignatureKey {
    fun getSignature(): String =
        ResponseCache.buildKey("e49e55c2-5eae-412f-8d06-1c3bbf1c0984".ensureLeadingSlash() + ResponseCache.toQuery(PaymentConfig.getPayParams()))
}
