/*
 * Holds one coin product's pricing data and turns it into a display price or a payment request.
 * getPriceStr chooses the price source in a fixed order: the store price for a GP channel with a
 * product code, then a local-pay price with a currency symbol for users registered in India or
 * Turkey on an LP channel, and otherwise a dollar price. The OrZero getters turn null prices into
 * 0f, so formatting and comparisons work on plain floats. The choice depends on UserManager's
 * registration state and on PaymentViewModel's product prices at call time.
 */
package com.lanrezo.data.models

import android.text.TextUtils
import app.user.PaymentViewModel
import app.user.UserManager
import app.support.AppLogger

data class CoinsListResult(
    val goodsId: String?,
    val code: String?,
    val icon: String?,
    var type: String?,
    val subType: Float?,
    val discount: Float?,
    val originalPrice: Float?,
    val price: Float?,
    val exchangeCoin: Float?,
    val originalExchangeCoin: Float?,
    val originalPriceRupee: Float?,
    val priceRupee: Float?,
    val localPaymentPriceRupee: Float?,
    val isPromotion: Boolean?,
    val localPayOriginalPrice: Float?,
    val localPayPrice: Float?,
    val capableRechargeNum: Int? = 0,
    val extraCoin: Int? = 0,
    val extraCoinPercent: Int? = 0,
    val thirdpartyCoinPercent: Int? = 0,
    val invitationId: String? = null,
    val originalCode: String? = null,
    val priceDay: Float? = 0f,
    val priceRupeeDay: Float? = 0f,
    val priceRupeeWeek: Float? = 0f,
    val priceWeek: Float? = 0f,
    val rechargeCardExtraCoinRatio: Float? = 0f,
    val rechargeNum: Int? = 0,
    val remainMilliseconds: Int? = 0,
    val surplusMillisecond: Int? = 0,
    val tags: String? = null,
    val userPropsRespList: List<Daoju>? = null,
    val validity: Int? = 0,
    val validityUnit: String? = null,
    var showPrice: String? = null,
) {
    /**
     * Only exact lowercase names match, so any other country, or a differently cased name, gets
     * "$".
     */
    private fun getCurrencySymbols(country: String): String {
        return when {
            country == "india" -> "₹"
            country == "turkey" -> "₤"
            else -> "$"
        }
    }

    /**
     * The match is exact and case-sensitive, so "gp" is not treated as GP.
     */
    private fun isGP(channel: String) : Boolean {
        return TextUtils.equals("GP", channel)
    }

    /**
     * The prefix match means any channel starting with "LP", such as "LP2", counts. An empty
     * channel is rejected first.
     */
    private fun isLP(channel: String) : Boolean {
        return !TextUtils.isEmpty(channel) && channel.startsWith("LP")
    }

    /**
     * A GP channel without a code skips the store branch and, outside the LP case, ends in the
     * dollar form. For example, with price null and channel "web" the result is "$0.0".
     */
    suspend fun getPriceStr(channel: String) : String {
        val isGP = isGP(channel)

        val price = getPriceOrZero()
        val isIndia = UserManager.isRegisteredIn("india")
        val isTurkey = UserManager.isRegisteredIn("turkey")

        AppLogger.debug("Billing connect status:" + PaymentViewModel.isConnected)
        if (isGP && !code.isNullOrEmpty()) {
            // Store price for the product code; falls back to the dollar price when empty
            val productPriceWithDefault =
                PaymentViewModel.getProductPrice(code)
            // When the store has no price for the code, the result falls back to the dollar form,
            // e.g. price 4.99 gives "$4.99".
            return if (!productPriceWithDefault.isEmpty()) {
                productPriceWithDefault
            } else {
                "$" + price
            }
        } else if ((isIndia || isTurkey) && isLP(channel)) {
            val localPayPrice = getLocalPayPriceOrZero()
            // A missing or zero local price counts as absent, so the dollar price is shown
            // instead. If an India user has localPayPrice 399 and registerCountryLower is "india",
            // the result is "₹399.0".
            val localPayPriceStr = if (localPayPrice == 0f) {
                "$$price"
            } else {
                getCurrencySymbols(UserManager.registerCountryLower) + localPayPrice
            }
            return localPayPriceStr
        } else {
            return "$" + price
        }
    }

    fun getLocalPayOriginalPriceOrZero() : Float {
        val localPayOriginalPrice = localPayOriginalPrice ?: return 0f
        return localPayOriginalPrice
    }

    fun getLocalPayPriceOrZero() : Float {
        val localPayPrice = localPayPrice ?: return 0f
        return localPayPrice
    }

    fun getOriginalPriceOrZero() : Float {
        val originalPrice = originalPrice ?: return 0f
        return originalPrice
    }

    fun getPriceOrZero() : Float {
        val price = price ?: return 0f
        return price
    }

    /**
     * For India or Turkey users on an LP or GP channel, the local-pay pair is compared. Everyone
     * else compares the dollar pair. Two nulls both become 0f and therefore count as equal.
     */
    fun isOriginalPriceEqualsPrice(channel: String) : Boolean {
        val isIndia = UserManager.isRegisteredIn("india")
        val isTurkey = UserManager.isRegisteredIn("turkey")
        if (isIndia || isTurkey) {
            if (isLP(channel)) {
                return getLocalPayOriginalPriceOrZero().compareTo(getLocalPayPriceOrZero()) == 0
            } else if (isGP(channel)) {
                return getLocalPayOriginalPriceOrZero().compareTo(getLocalPayPriceOrZero()) == 0
            }
        }
        return getOriginalPriceOrZero().compareTo(getPriceOrZero()) == 0
    }

    /**
     * An explicit sType overrides the stored subType. Float fields are truncated by toInt, so a
     * subType of 2.7 becomes 2, and a null isPromotion becomes false.
     */
    fun toPayModel(paySource: String, sType: Int? = null) : PaymentArgs {
        return PaymentArgs(
            exchangeCoin = exchangeCoin?.toInt(),
            price = price,
            priceRupee = priceRupee,
            localPaymentPriceRupee = localPaymentPriceRupee,
            code = code,
            invitationId = invitationId,
            subType = sType ?: subType?.toInt(),
            paySource = paySource,
            extraCoinPercent = extraCoinPercent,
            thirdpartyCoinPercent = thirdpartyCoinPercent,
            isPromotion = isPromotion ?: false,
        )
    }
}
