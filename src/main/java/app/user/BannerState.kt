/*
 * Wraps a banner list and treats the first entry with bizType "3" as the promo banner.
 */
package app.user

import com.lanrezo.data.models.BannerInfo

data class BannerState(val banners: List<BannerInfo> = emptyList()) {
    val promoBanner: BannerInfo?
        get() = banners.firstOrNull { it.bizType == "3" }

    fun containsPromoBanner(): Boolean = banners.any { it.bizType == "3" }
}
