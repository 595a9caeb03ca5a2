/*
 * Read-only holder of four lists; special-effects gifts are untyped, held as Any.
 */
package com.lanrezo.data.models

data class BroadcasterExtraInfo(
    val giftList: List<String>,
    val specialEffectsGiftList: List<Any>,
    val labelsList: List<String>,
    val applicableTags: List<String>,
)
