/*
 * Carries one recharge order's fields.
 */
package com.lanrezo.data.models

data class RechargeOrderCreate(
    val goodsCode: String,
    val goodsName: String,
    val orderNo: String,
    val payAmount: Double,
    val paidAmount: Double,
    val paidCurrency: String,
    val requestUrl: String?,
    val tradeNo: String?,
    var type: Int?
) {
    /**
     * Recomputed on every read, so reassigning type changes it; a null type gives false.
     */
    val isSub: Boolean
        get() = type == 1 || type == 2 || type == 3
}
