/*
 * Runs the payment flow. It creates a recharge order on the server, then either opens the returned
 * payment URL or, for the "GP" channel, queries the product in Google Play Billing and launches
 * the purchase with the order number attached. Purchase callbacks read that order number back,
 * send the signature and purchase JSON to the server for verification, and then consume or
 * acknowledge the purchase. The billing client, the isConnected flag and
 * OrderRepository.currentOrder are shared state; currentOrder's isSub decides between consuming
 * and acknowledging. initialize() must run before any member that touches billingClient.
 */
package app.user

import android.content.Intent
import android.net.Uri
import analytics.track.EventLogger
import analytics.track.OrderRepository
import app.api.ApiService
import app.userinit.AppScope
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.ToastHelper
import app.ui.lazylist.CoinRechargeViewModel2
import app.webbridge.RechargeHelper
import apierror.ApiErrorUtil
import apierror.ApiException
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.lanrezo.R
import com.lanrezo.data.models.ChannelList
import com.lanrezo.data.models.PaymentArgs
import com.lanrezo.data.models.RechargeOrderCreate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * A single app-wide instance, so the client, the connection flag and the in-flight order are
 * shared by every caller.
 */
object PaymentViewModel {

    /**
     * Assigned only in initialize(); reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    /**
     * Set true only by a setup callback that returns OK, and set false on failed setup or
     * disconnect. restorePurchases and createRechargeOrder read it to decide whether to reconnect
     * first.
     */
    var isConnected: Boolean = false
        private set

    /**
     * 初始化Google支付，创建BillingClient，设置监听器并连接
     */
    fun initialize() {
        AppLogger.debug("paymentChannelViewModel init")
        // Every purchase update from a launched billing flow goes through this listener into
        // onPurchaseUpdated.
        val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
            onPurchaseUpdated(billingResult, purchases)
        }
        billingClient = BillingClient.newBuilder(Utils.getApp())
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()

        // The connection runs asynchronously, so isConnected can still be false when initialize()
        // returns.
        AppScope.scope.launch { connectBillingClient() }
    }

    /**
     * 监听google支付开启google 支付流程，并校验订单
     */
    private fun onPurchaseUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        AppLogger.info("PaymentViewModel::PurchasesUpdatedListener::$billingResult,purchases::$purchases")
        // Uses the default flags: show loading during server verification and keep the matched
        // order as the current one.
        handlePurchases(billingResult, purchases)
    }

    /**
     * 内购订单通知
     */
    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        // Used for queryPurchasesAsync results during restore. There is no loading indicator, and
        // finishOrder reports a review and clears currentOrder after the lookup.
        handlePurchases(billingResult, purchases, showLoading = false, finishOrder = true)
    }

    /**
     * 处理google内购订单结果，checkGooglePayResult
     */
    private fun handlePurchases(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
        showLoading: Boolean = true,
        finishOrder: Boolean = false
    ) {
        // Any non-OK code ends the flow without looking at the purchases. The toast and report
        // text separate a user cancel from every other failure, and both report code 1.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            ToastHelper.showToast(if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) R.string.purchase_canceled else R.string.purchase_failed)
            OrderRepository.reportLaunchPayResp(
                if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) "Purchase canceled" else "Purchase failed",
                1
            )
            // The cached order is removed only when a current order with an order number exists.
            OrderRepository.currentOrder?.orderNo?.let { OrderRepository.removeOrder(it) }
            LoadingController.hide()
            return
        }

        // A null purchase list does nothing; each purchase is handled according to its own state.
        purchases?.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    OrderRepository.reportLaunchPayResp()
                    // Reads back the order number that launchPurchase stored as the account
                    // identifier. When it is absent, the empty string skips server verification
                    // below.
                    val orderId = purchase.accountIdentifiers?.obfuscatedAccountId ?: ""
                    if (finishOrder) {
                        OrderRepository.reportReviewOrder(orderNo = orderId)
                    }
                    // Makes the cached order current so that acknowledgePurchase can read its
                    // isSub flag. For example, a purchase carrying "A1" selects cached order "A1"
                    // if one exists; otherwise currentOrder keeps its previous value.
                    OrderRepository.findOrder(orderId)?.let { recharge ->
                        OrderRepository.currentOrder = recharge
                    }
                    // On the restore path currentOrder is cleared right after the lookup, so any
                    // later read of it sees null.
                    if (finishOrder) OrderRepository.currentOrder = null
                    if (orderId.isNotEmpty()) {
                        // Each purchased item is verified in its own coroutine, so several
                        // purchases in one update are verified concurrently.
                        AppScope.scope.launch {
                            checkGooglePayResultInServerApi(
                                orderNo = orderId,
                                purchase = purchase,
                                showLoading = showLoading
                            )
                        }
                    }
                }

                Purchase.PurchaseState.PENDING -> {
                    // Pending purchases are only reported here; they are not verified or
                    // acknowledged in this method.
                    OrderRepository.reportLaunchPayResp("PENDING", 1)
                }

                Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                    OrderRepository.reportLaunchPayResp("UNSPECIFIED_STATE", 1)
                }
            }
        }
    }

    /**
     * 查询Google支付商品信息的回调，查询成功后拉起支付流程
     */
    private fun onProductDetailsQueried(
        isSub: Boolean,
        rechargeCreateResult: RechargeOrderCreate,
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        AppLogger.info("queryProductDetailsAsync()::::billingResult::$billingResult   --------  productDetailsList::$productDetailsList")
        // Loading is hidden before any branch, so every outcome below ends with it hidden.
        LoadingController.hide()
        // The empty-list check comes before the response code, so an error code with no products
        // still shows the missing-product toast.
        if (productDetailsList.isEmpty()) {
            AppLogger.info("Show toast `The goodsId is not exist in the google play store.`")
            ToastHelper.showToast(R.string.the_goodsid_is_not_exist_in_the_google_play_store)
            return
        }
        // Response codes other than these three get no toast; only the log line above records
        // them.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                ToastHelper.showToast(R.string.feature_not_supported)
            }

            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                AppLogger.info("SERVICE_DISCONNECTED when queryProductDetailsAsync")
            }

            BillingClient.BillingResponseCode.OK -> {
                AppLogger.info("BillingResponseCode.OK when queryProductDetailsAsync")
                OrderRepository.reportLaunchPay()
                // Only the first product details entry is used; queryGoods asks for a single
                // product ID.
                launchPurchase(
                    client = billingClient,
                    productDetails = productDetailsList[0],
                    isSubscription = isSub,
                    orderNo = rechargeCreateResult.orderNo
                )
            }
        }
    }

    /**
     * 查询google支付商品信息后，拉起Google支付流程
     */
    private fun launchPurchase(
        client: BillingClient,
        productDetails: ProductDetails,
        isSubscription: Boolean,
        orderNo: String
    ) {
        try {
            // A subscription needs an offer token, and this check protects the non-null assertion
            // when the token is read below.
            if (isSubscription && (productDetails.subscriptionOfferDetails == null || productDetails.subscriptionOfferDetails.isNullOrEmpty())) {
                ToastHelper.showToast(R.string.subscription_goods_error)
                AppLogger.info("productDetails.subscriptionOfferDetails is null or empty")
                return
            }
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                    setProductDetails(productDetails)
                    if (isSubscription) {
                        // The first subscription offer is always the one purchased.
                        setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                    }
                }.build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(orderNo)
                .build()

            // The return value is only logged; the purchase outcome arrives later through the
            // listener set in initialize().
            val billingResult =
                client.launchBillingFlow(ActivityUtils.getTopActivity(), billingFlowParams)

            AppLogger.info("[launchPurchases] billingResult::$billingResult")
        } catch (e: Exception) {
            // Any exception while building the params or launching the flow shows only a generic
            // error toast.
            AppLogger.info("[launchPurchases] e::${e.message}")
            ToastHelper.showToast(R.string.an_error_occurred)
        }
    }

    /**
     * 在服务端校验Google支付订单
     */
    private suspend fun checkGooglePayResultInServerApi(
        orderNo: String,
        purchase: Purchase,
        showLoading: Boolean
    ) {
        try {
            // Restore calls pass false, so no loading indicator appears during background
            // verification.
            if (showLoading) {
                LoadingController.show()
            }
            OrderRepository.reportVerifyOrder()
            // The server receives the order number, the signature and the raw purchase JSON.
            val resultOfGpCheck = ApiService.apiService.rechargePaymentGp(
                data = mapOf(
                    "orderNo" to orderNo,
                    "signature" to purchase.signature,
                    "purchaseData" to purchase.originalJson
                )
            )
            AppLogger.info("checkGooglePayResultInServerApi::resultOfGpCheck::$resultOfGpCheck")
            // Only a literal true counts as verified. False or null reports code 100010 and skips
            // consuming and acknowledging.
            if (resultOfGpCheck != true) {
                LoadingController.hide()
                OrderRepository.reportVerifyOrderResp(
                    "verify fail:Server response error",
                    100010
                )
                return
            }
            OrderRepository.reportVerifyOrderResp("success")
            // Consuming or acknowledging happens only after the server has accepted the purchase.
            val acknowledged = acknowledgePurchase(purchase)
            if (acknowledged) {
                ToastHelper.showToast(R.string.payment_successful)
                LoadingController.hide()
                EventLogger.logPurchase()
                // Subscription orders, and the case where no current order is set, stay in the
                // cache; only explicit one-time orders are removed.
                if (OrderRepository.currentOrder?.isSub == false) {
                    OrderRepository.removeOrder(orderNo)
                }
                // The recharge sequence runs after success and after either exception type, but
                // not when the server returns false or acknowledging fails.
                RechargeHelper.actions.runRechargeSequence()
            } else {
                ToastHelper.showToast(R.string.payment_failed)
            }
        } catch (e: ApiException) {
            // An ApiException reports its own code, while any other exception reports code 1.
            AppLogger.error("checkGooglePayResultInServerApi::ApiRspError::$e")
            OrderRepository.reportVerifyOrderResp("verify fail:${e.message}", e.code)
            LoadingController.hide()
            RechargeHelper.actions.runRechargeSequence()
        } catch (e: Exception) {
            AppLogger.error("checkGooglePayResultInServerApi::ApiRspError::$e")
            OrderRepository.reportVerifyOrderResp("verify fail:${e.message}", 1)
            LoadingController.hide()
            RechargeHelper.actions.runRechargeSequence()
        }
    }

    /**
     * 支付完成后确认订阅订单或消耗内购订单
     */
    private suspend fun acknowledgePurchase(purchase: Purchase): Boolean {
        OrderRepository.reportConsumeOrder()

        // Consuming happens only when the current order is explicitly not a subscription. A null
        // order or isSub true goes to the acknowledge branch. Consuming lets a one-time product be
        // bought again.
        val resultCode: Int = if (OrderRepository.currentOrder?.isSub == false) {
            val consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            val consumeResult =
                withContext(Dispatchers.IO) { billingClient.consumePurchase(consumeParams) }
            consumeResult.billingResult.responseCode
        } else {
            // An already acknowledged purchase skips the call and is treated as OK.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()
                val ackPurchaseResult =
                    withContext(Dispatchers.IO) {
                        billingClient.acknowledgePurchase(
                            acknowledgePurchaseParams
                        )
                    }
                ackPurchaseResult.responseCode
            } else {
                BillingClient.BillingResponseCode.OK
            }
        }
        // The numeric code is reported as a string. For example, OK is reported as "0", and only
        // that code returns true.
        val isSuccess = resultCode == BillingClient.BillingResponseCode.OK
        OrderRepository.reportConsumeOrderResp(resultCode.toString())
        return isSuccess
    }

    /**
     * 恢复google支付订单，查询google支付订单
     */
    fun restorePurchases(isSub: Boolean) {
        // While disconnected, this call only starts a reconnect. Once connected,
        // connectBillingClient's default showLoading=true restores in-app purchases.
        if (!isConnected) {
            AppScope.scope.launch { connectBillingClient() }
        } else {
            val queryPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(if (isSub) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
                    .build()
            billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                onPurchasesUpdated(billingResult, purchases)
            }
        }
    }

    /**
     * 刷新订单信息：有待处理订单时查询google支付订单，否则刷新用户信息
     */
    fun refreshPurchases(showLoading: Boolean) {
        val pendingOrders = OrderRepository.cachedOrders
        // When no orders are cached and showLoading is false, Play is not queried; user info is
        // refetched and the updated toast shows right away.
        if (pendingOrders.size > 0 || showLoading) {
            restorePurchases(showLoading)
        } else {
            AppScope.scope.launch { UserManager.fetchUserInfo() }
            ToastHelper.showToast(R.string.purchase_updated)
        }
    }

    /**
     * 获取google支付商品价格，查询google支付商品信息
     * @param productId 商品id
     * @param productType 商品类型
     * @return 商品价格
     */
    suspend fun getProductPrice(productId: String, productType: String = "subs"): String =
        suspendCoroutine { continuation ->
            val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(productId))
                .setType(productType)
                .build()

            // Resumes with the formatted price of the entry whose sku equals productId, for
            // example "vip" returns its price. It resumes with "" for a non-OK code, an empty list
            // or no matching sku; the labelled return keeps the continuation from resuming twice.
            billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                AppLogger.debug("skuDetailsList isNullOrEmpty :${skuDetailsList.isNullOrEmpty().not()}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                    // Fetch the product price here, ensuring it's only handled once
                    skuDetailsList.firstOrNull { it.sku == productId }?.let { skuDetails ->
                        AppLogger.debug("subscription Billing show price from skuDetail " + skuDetails.price)
                        continuation.resume(skuDetails.price)
                        return@querySkuDetailsAsync
                    }
                }
                continuation.resume("")
            }
        }

    /**
     * 连接Google支付服务，返回是否连接成功
     */
    private suspend fun connectBillingClient(
        showLoading: Boolean = true,
        retry: Boolean = true,
    ): Boolean {
        // Suspends until the first setup callback arrives and returns true only for an OK
        // response.
        return suspendCoroutine { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    AppLogger.info("billingResult.responseCode::【${billingResult.responseCode}】 ----- billingResult::$billingResult")

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query product details and initiate purchases here.
                        isConnected = true
                        if (showLoading) {
                            // The default showLoading=true is used by initialize() and by
                            // restorePurchases. createRechargeOrder passes false so that it avoids
                            // this restore.
                            restorePurchases(isSub = false)
                        }
                        // The coin list reloads on every successful connection.
                        AppScope.scope.launch { CoinRechargeViewModel2.loadCoinsList() }

                        continuation.resume(true)
                    } else {
                        isConnected = false
                        continuation.resume(false)
                        // With retry=false, as createRechargeOrder passes, there is a single
                        // attempt and the caller continues whatever the result.
                        if (retry) {
                            startRetryConnection(billingClient)
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    isConnected = false
                    AppLogger.info("PaymentViewModel::onBillingServiceDisconnected")
                    runCatching { continuation.resume(false) } // a disconnect after setup finished has nothing left to resume
                    if (retry) {
                        startRetryConnection(billingClient)
                    }
                }
            })
        }
    }

    /**
     * 连接失败后每隔3秒重试连接，最多重试3次
     */
    private fun startRetryConnection(
        billingClient: BillingClient
    ) {
        // Runs on the IO dispatcher so the delays do not block the caller.
        AppScope.scope.launch(Dispatchers.IO) {
            var retryCount = 1
            val maxRetry = 3
            // Each pass waits 3 seconds before calling startConnection, so the first retry starts
            // 3 seconds after the failure.
            do {
                delay(3000L)
                try {
                    billingClient.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                isConnected = true
                                AppLogger.info("Billing connection retry succeeded.")
                            } else {
                                // retryCount grows only on a failed callback or a thrown
                                // exception. The loop stops once isConnected is true or the count
                                // passes 3; for example, three failures take it from 1 to 4.
                                retryCount++
                                isConnected = false
                                AppLogger.error("Billing connection retry failed: ${billingResult.debugMessage}")
                            }
                        }

                        override fun onBillingServiceDisconnected() {
                            isConnected = false

                            AppLogger.info("PaymentViewModel::retryBillingServiceConnection::onBillingServiceDisconnected")
                        }
                    })
                } catch (e: Exception) {
                    e.message?.let { AppLogger.error(it) }
                    retryCount++
                }
            } while (retryCount <= maxRetry && !isConnected)
        }
    }

    fun startPayment(currentItem: PaymentArgs, channelItem: ChannelList) {
        val payChannel = channelItem.payChannel
        // Order creation is skipped only when the channel is "IAP" or "GP" and the strong-guide
        // switch is on. Any other channel always creates an order.
        if ((payChannel != "IAP" && payChannel != "GP") || !PayChannelLogic.isStrongGuideSwitched()) {
            AppScope.scope.launch { createRechargeOrder(currentItem, channelItem) }
        }
    }

    /**
     * 使用 Google Play 渠道创建订单并处理支付结果。
     *
     * @param args 支付参数。
     */
    suspend fun payWithGooglePlay(args: PaymentArgs) {
        // Builds a fixed "GP" channel entry so that createRechargeOrder takes the billing path.
        val channelItem = ChannelList("GP", "Google Play", "", 0, 0, 0, 0, "")
        createRechargeOrder(args, channelItem)
    }

    /**
     * 创建订单并处理支付结果。
     *
     * @param args 支付参数。
     * @param channelItem 支付渠道。
     */
    suspend fun createRechargeOrder(
        args: PaymentArgs,
        channelItem: ChannelList
    ) {
        // Each path either hides loading or ends in a flow whose callback hides it; both catch
        // blocks hide it as well.
        try {
            LoadingController.show()
            // A null code throws here and is handled by the generic catch, which shows a generic
            // error and reports code 1.
            val code = args.code!!
            val payChannel = channelItem.payChannel
            OrderRepository.startCreateOrder(code)

            val api = ApiService.apiService
            // A missing invitationId is sent as an empty source, and email is always sent empty.
            val rechargeCreateResult = api.rechargeCreate(
                data = mapOf(
                    "entry" to args.paySource,
                    "goodsCode" to code,
                    "payChannel" to payChannel,
                    "source" to (args.invitationId ?: ""),
                    "email" to ""
                )
            )

            // A null response reports code 100010 and stops before any order is stored.
            if (rechargeCreateResult == null) {
                LoadingController.hide()
                ToastHelper.showToast(R.string.failed_to_create_order)
                OrderRepository.reportCreateOrderResp(
                    "Server response error",
                    100010
                )
                return
            }

            // The order keeps the subscription type from the arguments. queryGoods reads
            // args.subType directly to pick the product type.
            rechargeCreateResult.type = args.subType
            // The order is stored as current and cached before payment, so later purchase
            // callbacks can find it by order number.
            OrderRepository.currentOrder = rechargeCreateResult
            OrderRepository.addOrder(rechargeCreateResult)
            OrderRepository.reportCreateOrderResp()

            // Channels other than "GP" need a payment URL from the server; an empty URL ends with
            // a generic error.
            if (payChannel != "GP") {
                val requestUrl = rechargeCreateResult.requestUrl
                if (requestUrl.isNullOrEmpty()) {
                    AppLogger.error("The rechargeCreateResult.requestUrl is null or empty.")
                    LoadingController.hide()
                    ToastHelper.showToast(R.string.an_error_occurred)
                    return
                }

                AppLogger.info("The `channelItem.jumpType` value is ${channelItem.jumpType} by the way we will jump to the web page and the link is ${rechargeCreateResult.requestUrl}")
                // A jumpType of 0 opens the URL in the in-app web view. Any other value hands it
                // to an external app through ACTION_VIEW.
                if (channelItem.jumpType == 0) {
                    LoadingController.hide()
                    Navigator.navigateTo(
                        Route.WebView.buildRoute(
                            requestUrl,
                            channelItem.title,
                            true
                        )
                    )
                } else {
                    LoadingController.hide()
                    ActivityUtils.getTopActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)))
                }
                return
            }

            AppLogger.info("[apiCreateGooglePlayBillingOrder] rechargeCreateResult is $rechargeCreateResult ")

            // Connects once, with no restore and no retries. The result is ignored, and queryGoods
            // runs either way.
            if (!isConnected) {
                connectBillingClient(showLoading = false, retry = false)
            }
            queryGoods(args, rechargeCreateResult)
        } catch (e: ApiException) {
            LoadingController.hide()
            ApiErrorUtil.showApiError(e)
            OrderRepository.reportCreateOrderResp(e.message.toString(), e.code)
        } catch (e: Exception) {
            LoadingController.hide()
            ApiErrorUtil.showGenericError(e)
            OrderRepository.reportCreateOrderResp(e.message.toString(), 1)
        }
    }

    private fun queryGoods(args: PaymentArgs, rechargeCreateResult: RechargeOrderCreate) {
        // The order number is what the purchase carries back, so an empty one stops the flow
        // before billing.
        if (rechargeCreateResult.orderNo.isEmpty()) {
            ToastHelper.showToast("orderNo is empty")
            LoadingController.hide()
            return
        }
        AppLogger.info("Start to check the goods in google play store.")
        // Subscription types 1, 2 and 3 query SUBS products, and any other value queries INAPP.
        // For example, 2 becomes SUBS and 0 becomes INAPP.
        val isSubs = when (args.subType) {
            1, 2, 3 -> true
            else -> false
        }
        // The server-returned goods code is used as the Play product ID.
        val productId = rechargeCreateResult.goodsCode
        val type =
            if (isSubs) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
        val queryProduct =
            QueryProductDetailsParams.newBuilder().setProductList(
                listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(type).build())
            ).build()

        // The callback passes the subscription flag and the created order on, so that launching
        // the purchase can attach the order number.
        billingClient.queryProductDetailsAsync(queryProduct) { billingResult, productDetailsList ->
            onProductDetailsQueried(
                isSubs,
                rechargeCreateResult,
                billingResult,
                productDetailsList
            )
        }
    }
}
