/*
 * Open chat message content tagged "LC:NoneFlagMsg" holding nullable content and contentType
 * strings. It serialises them two ways. One is UTF-8 JSON layered on the inherited base JSON,
 * through encode and the ByteArray constructor. The other is a Parcel after the inherited base
 * info, through writeToParcel and the Parcel constructor. Each pair must agree on keys and order.
 */
package com.lanrezo.data.models.rongcloud

import android.os.Parcel
import android.os.Parcelable
import app.support.AppLogger
import io.rong.common.ParcelUtils
import io.rong.imlib.MessageTag
import io.rong.imlib.model.MessageContent
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

@MessageTag(value = "LC:NoneFlagMsg", flag = 3)
open class NoneFlagMsg : MessageContent {

    //消息内容
    var content: String? = null
    //消息类型
    var contentType: String? = null

    override fun encode(): ByteArray? {
        // Fields are added on top of the base JSON. A null value given to put removes the key, so
        // decoding then leaves that field null.
        val jsonObj = super.getBaseJsonObject()
        try {
            jsonObj.put("content", content)
            jsonObj.put("contentType", contentType)
        } catch (e: JSONException) {
            AppLogger.debug("JSONException " + e.message)
        }
        var data: ByteArray? = null
        try {
            // If this conversion lands in the catch branch, data stays null and encode returns
            // null.
            data = jsonObj.toString().toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            AppLogger.error("UnsupportedEncodingException ", e)
        }
        return data
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToBaseInfoParcel(dest)
        ParcelUtils.writeToParcel(dest, content)
        ParcelUtils.writeToParcel(dest, contentType)
    }

    private constructor() : super()

    /**
     * Builds a message from bytes. Null data, or JSON that fails to parse, ends construction early
     * with the unparsed fields still null.
     */
    constructor(data: ByteArray?){
        if (data == null) return
        var jsonStr: String? = null
        try {
            jsonStr = String(data, charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            AppLogger.error("UnsupportedEncodingException ", e)
        }
        if (jsonStr == null) {
            AppLogger.debug("jsonStr is null ")
            return
        }
        try {
            val jsonObj = JSONObject(jsonStr)
            super.parseBaseJsonObject(jsonObj)
            // has is checked first so that an absent key stays null; optString alone would turn it
            // into an empty string.
            if (jsonObj.has("content")) {
                content = jsonObj.optString("content")
            }
            if (jsonObj.has("contentType")) {
                contentType = jsonObj.optString("contentType")
            }
        } catch (e: JSONException) {
            AppLogger.debug("JSONException " + e.message)
        }

    }

    constructor(`in`: Parcel?) : super() {
        // Order matches writeToParcel: base info first, then content, then contentType.
        super.readFromBaseInfoParcel(`in`)
        this.content = ParcelUtils.readFromParcel(`in`)
        this.contentType = ParcelUtils.readFromParcel(`in`)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoneFlagMsg> = object : Parcelable.Creator<NoneFlagMsg> {

            override fun createFromParcel(source: Parcel): NoneFlagMsg {
                return NoneFlagMsg(source)
            }

            override fun newArray(size: Int): Array<NoneFlagMsg?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * obtain always creates a plain NoneFlagMsg through the private constructor, never a
         * subclass.
         */
        fun obtain(content: String?, contentType: String?): NoneFlagMsg {
            val model = NoneFlagMsg()
            model.content = content
            model.contentType = contentType
            return model
        }
    }
}
