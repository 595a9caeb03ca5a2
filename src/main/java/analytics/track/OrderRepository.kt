/*
 * Keeps a process-wide list of created recharge orders, mirrored to preferences as JSON, and sends
 * one "purchase_detail" event for each step of the purchase flow. All state lives in the companion
 * object. currentOrder supplies the goods code and order number for most events, sessionId ties
 * one purchase's events together, and lastActionTime marks when the latest request step began.
 * Callers are expected to call startCreateOrder first, then each step's report before its matching
 * _resp report, so that durations measure that step.
 */
package analytics.track

import app.support.AppLogger
import app.userinit.AppScope
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.lanrezo.data.models.RechargeOrderCreate
import config.EventKeys
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.PreferenceStore

/**
 * Holds the order being purchased, a persisted cache of created orders,
 * and reports the steps of the purchase flow.
 */
abstract class OrderRepository {
    companion object {
        /**
         * When null, reportCreateOrderResp sends nothing, and the other reports send empty code
         * and order id.
         */
        var currentOrder: RechargeOrderCreate? = null

        val cachedOrders: MutableList<RechargeOrderCreate> = mutableListOf()

        /**
         * This runs once, on first access to the companion. Restoring is only launched here, so at
         * first the list may still be empty and findOrder can miss a persisted order until the IO
         * job finishes.
         */
        init {
            restoreCachedOrders()
        }

        // Cached orders are stored in preferences as JSON.
        private fun saveCachedOrders() {
            // The list is serialized when the IO coroutine runs, not when the caller asks. The
            // JSON therefore reflects the list at that moment and overwrites the whole
            // "orderCreateList" value.
            AppScope.scope.launch(Dispatchers.IO) {
                PreferenceStore.putString("orderCreateList", GsonUtils.toJson(cachedOrders))
            }
        }

        private fun restoreCachedOrders() {
            AppScope.scope.launch(Dispatchers.IO) {
                // If nothing is stored under the key, the list is left as it is. Restored orders
                // are appended after any order added before the restore finished.
                PreferenceStore.getString("orderCreateList")?.let {
                    // The TypeToken keeps the generic element type, so Gson builds
                    // RechargeOrderCreate objects instead of generic maps.
                    val type = object : TypeToken<List<RechargeOrderCreate>>() {}.type
                    cachedOrders.addAll(GsonUtils.fromJson<List<RechargeOrderCreate>>(it, type))
                }
            }
        }

        /**
         * No duplicate check is done. With two entries sharing an orderNo, findOrder returns the
         * earlier one and removeOrder drops both.
         */
        fun addOrder(value: RechargeOrderCreate) {
            cachedOrders.add(value)
            AppLogger.error("Add a cached order" + value.orderNo + " => " + value)
            saveCachedOrders()
        }

        fun removeOrder(orderNo: String) {
            // Every matching entry is removed. When nothing matches, the list is unchanged but
            // preferences are still rewritten.
            cachedOrders.removeIf { it.orderNo == orderNo }
            AppLogger.error("Deletes the cached order" + orderNo + " ")
            saveCachedOrders()
        }

        fun findOrder(orderNo: String): RechargeOrderCreate? {
            return cachedOrders.find { it.orderNo == orderNo }
        }

        /**
         * This stays empty until startCreateOrder runs, so events sent before that carry an empty
         * uuid.
         */
        private var sessionId: String = ""
        /**
         * Starts at 0 and is only ever assigned a timestamp. A _resp report sent before any
         * request step therefore reports the full epoch milliseconds as its duration.
         */
        private var lastActionTime: Long? = 0

        fun startCreateOrder(
            code: String? = "",
            result: String = "success",
            resultCode: Int = 0
        ) {
            // Each call starts a new session id, which every later report reuses until the next
            // call.
            sessionId = UUID.randomUUID().toString()
            lastActionTime = System.currentTimeMillis()
            val eventDetail = mapOf(
                EventKeys.event to "create_order",
                EventKeys.code to code.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to "",
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            // Every report sends a one-element list under the same subType, so the server tells
            // steps apart by the event key.
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportCreateOrderResp(
            result: String = "success",
            resultCode: Int = 0
        ) {
            // This is the only report that is skipped when no current order is set.
            if (null == currentOrder) {
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            // For example, lastActionTime 1000 and now 1350 give 350, sent as "350" in both
            // durationTime and elapsedTime.
            val elapsed = currentTimeMillis.minus(lastActionTime ?: 0)
            val eventDetail = mapOf(
                EventKeys.event to "create_order_resp",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.durationTime to elapsed.toString(),
                EventKeys.elapsedTime to elapsed.toString(),
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        /**
         * An explicit orderNo wins. Otherwise the current order's number is used, and failing both
         * an empty string. Unlike the other reports, durationTime is sent as the Int 0 rather than
         * a string.
         */
        fun reportReviewOrder(
            code: String? = null,
            orderNo: String? = null
        ) {
            lastActionTime = System.currentTimeMillis()
            val eventDetail = mapOf(
                EventKeys.event to "review_order",
                EventKeys.code to code.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to (orderNo ?: currentOrder?.orderNo.orEmpty()),
                EventKeys.durationTime to 0
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        /**
         * This report has no parameters. It always sends an empty result and omits resultCode.
         */
        fun reportReviewOrderResp() {
            val currentTimeMillis = System.currentTimeMillis()
            val elapsed = currentTimeMillis.minus(lastActionTime ?: 0)
            val eventDetail = mapOf(
                EventKeys.event to "review_order_resp",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.durationTime to elapsed.toString(),
                EventKeys.elapsedTime to elapsed.toString(),
                EventKeys.result to ""
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportLaunchPay(
            result: String = "success",
            resultCode: Int = 0,
        ) {
            // Resets the timer so that reportLaunchPayResp measures only the payment launch.
            lastActionTime = System.currentTimeMillis()
            val eventDetail = mapOf(
                EventKeys.event to "launch_pay",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportLaunchPayResp(
            result: String = "success",
            resultCode: Int = 0
        ) {
            val currentTimeMillis = System.currentTimeMillis()
            // The duration is sent as durationTime only; this event carries no elapsedTime.
            val elapsed = currentTimeMillis.minus(lastActionTime ?: 0)
            val eventDetail = mapOf(
                EventKeys.event to "launch_pay_resp",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.durationTime to elapsed.toString(),
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportConsumeOrder(result: String = "success", resultCode: Int = 0) {
            // Restarts the timer for reportConsumeOrderResp.
            lastActionTime = System.currentTimeMillis()
            val eventDetail = mapOf(
                EventKeys.event to "consume_order",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportConsumeOrderResp(result: String = "success", resultCode: Int = 0) {
            val currentTimeMillis = System.currentTimeMillis()
            // Elapsed time since reportConsumeOrder, or since the last step that set the timer if
            // that report was skipped.
            val elapsed = currentTimeMillis.minus(lastActionTime ?: 0)
            val eventDetail = mapOf(
                EventKeys.event to "consume_order_resp",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.durationTime to elapsed.toString(),
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportVerifyOrder(result: String = "success", resultCode: Int = 0) {
            // Restarts the timer for reportVerifyOrderResp.
            lastActionTime = System.currentTimeMillis()
            val eventDetail = mapOf(
                EventKeys.event to "verify_order",
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.result to result,
                EventKeys.resultCode to resultCode,
                EventKeys.code to currentOrder?.goodsCode.orEmpty()
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        fun reportVerifyOrderResp(result: String = "success", resultCode: Int = 0) {
            val currentTimeMillis = System.currentTimeMillis()
            // Measured from the latest timer reset, normally reportVerifyOrder.
            val elapsed = currentTimeMillis.minus(lastActionTime ?: 0)
            val eventDetail = mapOf(
                EventKeys.event to "verify_order_resp",
                EventKeys.code to currentOrder?.goodsCode.orEmpty(),
                EventKeys.orderId to currentOrder?.orderNo.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.durationTime to elapsed.toString(),
                EventKeys.result to result,
                EventKeys.resultCode to resultCode
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }

        /**
         * This report takes the code and order number from its arguments instead of currentOrder.
         * It neither reads nor resets lastActionTime and always reports success with code 0.
         */
        fun reportToDeskOrder(code: String?, orderNo: String) {
            val eventDetail = mapOf(
                EventKeys.event to "todesk",
                EventKeys.code to code.orEmpty(),
                EventKeys.uuid to sessionId,
                EventKeys.orderId to orderNo,
                EventKeys.result to "success",
                EventKeys.resultCode to 0
            )
            EventLogger.logToServer(list = listOf(eventDetail), subType = "purchase_detail")
        }
    }
}
