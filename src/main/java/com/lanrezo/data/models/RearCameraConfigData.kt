/*
 * Holds rear camera settings as an open flag with coin and day values, all non-null.
 */
package com.lanrezo.data.models

data class RearCameraConfigData(
    val isOpenCamera: Boolean,
    val openCoins: Int,
    val openDay: Int
)
