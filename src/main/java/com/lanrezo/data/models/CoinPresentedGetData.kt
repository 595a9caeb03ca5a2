/*
 * A presented coin count with optional title and bottom text.
 */
package com.lanrezo.data.models

data class CoinPresentedGetData(
    val bottomDocument: String?,
    val coins: Int,
    val title: String?
)
