// Stand-in for Xiaomi's GetApps install-referrer client (not served), which the AppsFlyer SDK links
// against: only the members it calls. The GetApps store is a device's app store service, absent here,
// so a connection answers "service unavailable" and the client never becomes ready.
package com.miui.referrer.api

import android.content.Context

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)
    fun onGetAppsServiceDisconnected()
}

class GetAppsReferrerDetails(
    val installReferrer: String?,
    val installVersion: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
    val referrerClickTimestampServerSeconds: Long,
    val installBeginTimestampServerSeconds: Long,
)

class GetAppsReferrerClient private constructor() {
    class Builder(private val context: Context) {
        fun build() = GetAppsReferrerClient()
    }

    companion object {
        const val SERVICE_UNAVAILABLE = 1
        fun newBuilder(context: Context) = Builder(context)
    }

    fun startConnection(listener: GetAppsReferrerStateListener) = listener.onGetAppsReferrerSetupFinished(SERVICE_UNAVAILABLE)

    fun isReady() = false

    fun getInstallReferrer(): GetAppsReferrerDetails = throw IllegalStateException("GetApps referrer service is not connected")

    fun endConnection() {}
}
