/*
 * Data holder whose three fields are all nullable and may be absent.
 */
package com.lanrezo.data.models

data class BroadcasterRecharge(
    val percent: Int?,
    val message: String?,
    val uniqueId: String?,
)
