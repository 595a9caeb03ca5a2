/*
 * Pairs a gift code with a number and a URL, all required.
 */
package com.lanrezo.data.models

data class GiftNum(val code: String, val num: Int, val url: String)
