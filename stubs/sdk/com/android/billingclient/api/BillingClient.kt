// Stand-in for Google Play Billing (billing + billing-ktx 7.x): only the members PaymentViewModel
// calls. The Play Store service is absent here. The client connects and answers product details for
// the ids asked (no store prices: sku details come back empty), but every purchase flow ends unpaid
// (USER_CANCELED) unless a test called BillingStandIn.payNext() first: then the next flow ends in one
// PURCHASED purchase whose obfuscated account id is the order number. Restore (queryPurchasesAsync)
// answers the purchases held: those paid so, until consumed.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** The test's switch: the next purchase flow goes through (once). */
object BillingStandIn {
    @Volatile private var payNext = false
    internal val held = mutableListOf<Purchase>()

    @JvmStatic fun payNext() { payNext = true }

    /** Purchases held (paid and not consumed). */
    @JvmStatic fun purchases(): List<Purchase> = synchronized(held) { held.toList() }

    internal fun takePayNext() = payNext.also { payNext = false }
}

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "") {
    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) }
fun interface SkuDetailsResponseListener { fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) }

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class BillingClient private constructor(private val context: Context, private val listener: PurchasesUpdatedListener?) {
    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Returns the builder and records nothing, so build() here never requires it, while the
         * Play Billing builder throws if pending purchases were not enabled.
         */
        fun enablePendingPurchases() = this
        /**
         * A missing listener is accepted here, while Play Billing's build() throws without one.
         */
        fun build() = BillingClient(context, listener)
    }

    private val main = Handler(Looper.getMainLooper())
    private var ready = false
    private fun ok() = BillingResult(BillingResponseCode.OK)

    fun startConnection(listener: BillingClientStateListener) {
        // Always reports OK and never disconnects, while the Play client can fail setup or lose
        // the service.
        main.post { ready = true; listener.onBillingSetupFinished(ok()) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // Every id asked gets details, even one the store would not know, while Play answers only
        // configured products.
        val details = params.products.map { ProductDetails(it.productId, it.productType) }
        main.post {
            if (ready) listener.onProductDetailsResponse(ok(), details.toMutableList())
            else listener.onProductDetailsResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), mutableListOf())
        }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // The params are ignored and the list is always empty, where Play returns the matching
        // SKUs.
        main.post { listener.onSkuDetailsResponse(ok(), mutableListOf()) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val product = params.products.first().productDetails
        if (!BillingStandIn.takePayNext()) {
            main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null) }
            return ok()
        }
        val token = UUID.randomUUID().toString()
        val json = JSONObject().put("orderId", "GPA.stand-in-$token").put("packageName", context.packageName)
            .put("productId", product.productId).put("productIds", JSONArray().put(product.productId))
            .put("productType", product.productType).put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0).put("purchaseToken", token).put("quantity", 1).put("acknowledged", false)
        params.obfuscatedAccountId?.let { json.put("obfuscatedAccountId", it) }
        val purchase = Purchase(json.toString(), "stand-in-signature")
        synchronized(BillingStandIn.held) { BillingStandIn.held += purchase }
        main.post { listener?.onPurchasesUpdated(ok(), mutableListOf(purchase)) }
        return ok()
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val list = BillingStandIn.purchases().filter { it.productType == params.productType }
        main.post { listener.onQueryPurchasesResponse(ok(), list.toMutableList()) }
    }

    internal fun consume(token: String): BillingResult = synchronized(BillingStandIn.held) {
        if (BillingStandIn.held.removeAll { it.purchaseToken == token }) ok() else BillingResult(BillingResponseCode.ITEM_NOT_OWNED)
    }

    internal fun acknowledge(token: String): BillingResult = synchronized(BillingStandIn.held) {
        BillingStandIn.held.firstOrNull { it.purchaseToken == token }?.let { it.isAcknowledged = true; ok() }
            ?: BillingResult(BillingResponseCode.ITEM_NOT_OWNED)
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams) = ConsumeResult(consume(params.purchaseToken))
suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams) = acknowledge(params.purchaseToken)

/**
 * Lacks the purchaseToken that billing-ktx's ConsumeResult also carries.
 */
class ConsumeResult internal constructor(val billingResult: BillingResult)

class AccountIdentifiers internal constructor(val obfuscatedAccountId: String?)

class Purchase internal constructor(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.getString("purchaseToken")
    internal val productType: String = json.getString("productType")
    val purchaseState: Int get() = if (json.optInt("purchaseState") == 0) PurchaseState.PURCHASED else PurchaseState.PENDING
    var isAcknowledged: Boolean = json.optBoolean("acknowledged")
        internal set
    val accountIdentifiers: AccountIdentifiers? get() = json.optString("obfuscatedAccountId").takeIf { it.isNotEmpty() }?.let { AccountIdentifiers(it) }
}

class ProductDetails internal constructor(internal val productId: String, internal val productType: String) {
    class SubscriptionOfferDetails(val offerToken: String)

    /** A subscription has one base offer; a one-time product has none. */
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("offer-$productId")) else null
}

class SkuDetails internal constructor(val sku: String, val price: String)

class QueryProductDetailsParams private constructor(internal val products: List<Product>) {
    class Product private constructor(internal val productId: String, internal val productType: String) {
        class Builder {
            private var id = ""; private var type = BillingClient.ProductType.INAPP
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            fun build() = Product(id, type)
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder {
        private var products = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { products = productList }
        fun build() = QueryProductDetailsParams(products)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams private constructor(internal val productType: String) {
    class Builder {
        private var type = BillingClient.ProductType.INAPP
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchasesParams(type)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class SkuDetailsParams private constructor() {
    class Builder {
        fun setSkusList(skusList: List<String>) = this
        fun setType(type: String) = this
        fun build() = SkuDetailsParams()
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(internal val products: List<ProductDetailsParams>, internal val obfuscatedAccountId: String?) {
    class ProductDetailsParams private constructor(internal val productDetails: ProductDetails) {
        class Builder {
            private var details: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            /**
             * The offer token is dropped, so the flow never sees which subscription offer was
             * chosen.
             */
            fun setOfferToken(offerToken: String) = this
            fun build() = ProductDetailsParams(details ?: error("ProductDetails is required"))
        }
        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder {
        private var products = listOf<ProductDetailsParams>(); private var account: String? = null
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { products = list }
        fun setObfuscatedAccountId(obfuscatedAccountId: String) = apply { account = obfuscatedAccountId }
        fun build() = BillingFlowParams(products, account)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder {
        /**
         * An unset token stays empty here, while the Play builder throws when no purchase token is
         * set.
         */
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = ConsumeParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams private constructor(internal val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }
    companion object { @JvmStatic fun newBuilder() = Builder() }
}
