// Stand-in for the AppsFlyer SDK's optional licence-verification part (not served): only the members
// the SDK links against. Being a licence check, it always refuses.
package com.appsflyer.lvl

import android.content.Context

object AppsFlyerLVL {
    interface resultListener {
        fun onLvlResult(signedData: String?, signature: String?)
        fun onLvlFailure(error: Exception?)
    }

    @JvmStatic
    fun checkLicense(nonce: Long, context: Context, listener: resultListener) {
        listener.onLvlFailure(Exception("licence verification is not available"))
    }
}
