/*
 * Carries install-referrer details. Every field is optional and defaults to null strings, zero
 * timestamps or false.
 */
package com.lanrezo.data.models

data class AppInstallRefererArgs(
    val referrerUrl: String? = null,
    val installVersion: String? = null,
    val appInstallTime: Long = 0,
    val appInstallServerTime: Long = 0,
    val referrerClickTime: Long = 0,
    val referrerClickServerTime: Long = 0,
    val instantExperienceLaunched: Boolean = false,
)
