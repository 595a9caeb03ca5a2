/*
 * Carries a popout display flag, its integer type and a chosen channel string.
 */
package com.lanrezo.data.models

data class Extra(
    val isShowTppPopout: Boolean,
    val tppPopoutType: Int,
    val chooseChannel: String
)
