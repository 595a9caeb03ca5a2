/*
 * Data holder for one broadcaster entry. isBlock defaults to zero when omitted.
 */
package com.lanrezo.data.models

data class BlackItem(
    val nickName: String,
    val avatar: String?,
    val age: Int?,
    val registerCountry: String?,
    val broadcasterId: String,
    val gender: Int?,
    val isBlock: Int = 0,
)
