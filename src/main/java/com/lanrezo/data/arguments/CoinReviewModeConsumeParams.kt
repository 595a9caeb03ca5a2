/*
 * Holds an outlay amount together with the source string of one consume request.
 */
package com.lanrezo.data.arguments

data class CoinReviewModeConsumeParams(val outlay:Int,val source:String)
