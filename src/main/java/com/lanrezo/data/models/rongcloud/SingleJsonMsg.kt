/*
 * Chat message content tagged "LC:SingleJsonMsg" whose content field holds a JSON string,
 * alongside a contentType string. encode nests both into the inherited base JSON as UTF-8 bytes,
 * and the ByteArray constructor reverses that. writeToParcel and the Parcel constructor move the
 * same fields after the inherited base info. obtain additionally sets the inherited extra value.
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

/**
 * @desc 单json消息
 */
@MessageTag(value = "LC:SingleJsonMsg", flag = 3)
class SingleJsonMsg : MessageContent {

    //内容json
    var content: String? = null

    //消息类型
    var contentType: String? = null

    override fun encode(): ByteArray? {
        // content is stored as a string value, so its JSON is escaped inside the outer object
        // rather than merged into it. A null value removes the key.
        val jsonObj = super.getBaseJsonObject()
        try {
            jsonObj.put("content", content)
            jsonObj.put("contentType", contentType)
        } catch (e: JSONException) {
            AppLogger.debug("JSONException " + e.message)
        }
        var data: ByteArray? = null
        try {
            // data stays null when the catch branch runs, and encode then returns null.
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
     * Null bytes or unparseable JSON make the constructor log and return early, leaving unparsed
     * fields null.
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
            // An absent key keeps the field null instead of the empty string that optString would
            // return.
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
        // Must mirror writeToParcel exactly: base info, content, contentType.
        super.readFromBaseInfoParcel(`in`)
        this.content = ParcelUtils.readFromParcel(`in`)
        this.contentType = ParcelUtils.readFromParcel(`in`)
    }

    companion object {
        /**
         * Static via JvmField so that Android finds the Parcelable creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SingleJsonMsg> = object : Parcelable.Creator<SingleJsonMsg> {

            override fun createFromParcel(source: Parcel): SingleJsonMsg {
                return SingleJsonMsg(source)
            }

            override fun newArray(size: Int): Array<SingleJsonMsg?> {
                return arrayOfNulls(size)
            }
        }

        fun obtain(content: String?, contentType: String?, extra: String?): SingleJsonMsg {
            val model = SingleJsonMsg()
            model.content = content
            model.contentType = contentType
            // extra goes through the inherited setExtra rather than a field of this class. encode
            // and writeToParcel here add only content and contentType beyond what the base helpers
            // write.
            model.setExtra(extra)
            return model
        }
    }
}
