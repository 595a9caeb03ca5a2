// Stand-in for the RongCloud IM SDK's io.rong.common.ParcelUtils (string fields of message contents in a Parcel).
package io.rong.common

import android.os.Parcel

object ParcelUtils {
    @JvmStatic fun writeToParcel(out: Parcel, value: String?) = out.writeString(value)
    @JvmStatic fun readFromParcel(src: Parcel?): String? = src?.readString()
}
