/*
 * Describes one payment channel entry and computes its coin bonus ratio by comparing the channel's
 * own ratio with the percentages passed in PaymentArgs.
 */
package com.lanrezo.data.models

data class ChannelList(
    val payChannel: String,
    val title: String?,
    val iconUrl: String,
    val presentCoinRatio: Int,
    val promotionPresentCoinRatio: Int,
    val jumpType: Int,
    val itemType: Int,
    val recommendReason:String
){

    /**
     * Returns the larger of the base ratio and the applicable percentage; e.g. base 10, extra 5,
     * third-party 20 gives 10 for GP and 20 for other channels.
     */
    fun getCoinRatio(paymentArgs: PaymentArgs):Int{
        // Null percentages count as 0.
        val extraCoinPercent = paymentArgs.extraCoinPercent?:0
        val thirdpartyCoinPercent = paymentArgs.thirdpartyCoinPercent?:0
        val coinRatio = if (paymentArgs.isPromotion){
            promotionPresentCoinRatio
        }else{
            presentCoinRatio
        }
        // Store channels ignore the third-party bonus percentage
        return if (payChannel == "GP" || payChannel == "IAP"){
            if (extraCoinPercent == 0 || extraCoinPercent <= coinRatio){
                coinRatio
            }else{
                extraCoinPercent
            }
        }else {
            val extraPer = if (extraCoinPercent > thirdpartyCoinPercent) {
                extraCoinPercent
            } else {
                thirdpartyCoinPercent
            }
            if (extraPer > coinRatio) {
                extraPer
            } else {
                coinRatio
            }
        }
    }
}
