/*
 * Chat message content tagged "LC:HyperLinkMsg" that carries two nullable strings, content and
 * contentType. encode and the ByteArray constructor map them to and from UTF-8 JSON built on the
 * inherited base JSON. writeToParcel and the Parcel constructor copy them after the inherited base
 * info. Callers build new messages with obtain, because the no-argument constructor is private.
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
 *
 * @desc 超链接消息
 */
@MessageTag(value = "LC:HyperLinkMsg", flag = 3)
class HyperLinkMsg : MessageContent {

    //消息内容
    var content: String? = null

    //消息类型
    var contentType: String? = null

    override fun encode(): ByteArray? {
        // The inherited base JSON supplies the base fields. org.json drops a key whose value is
        // put as null, so a null field is simply absent from the output.
        val jsonObj = super.getBaseJsonObject()
        try {
            jsonObj.put("content", content)
            jsonObj.put("contentType", contentType)
        } catch (e: JSONException) {
            AppLogger.debug("JSONException " + e.message)
        }
        var data: ByteArray? = null
        try {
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
     * Decodes what encode produced. On null input or a JSON parse error it logs and returns,
     * leaving any unset fields null instead of throwing.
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
            // The has check keeps a missing key as null, rather than the empty string optString
            // would return, so a null field survives a round trip.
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
        // Reads in the same order writeToParcel writes: base info, content, contentType. A
        // different order would put values in the wrong field.
        super.readFromBaseInfoParcel(`in`)
        this.content = ParcelUtils.readFromParcel(`in`)
        this.contentType = ParcelUtils.readFromParcel(`in`)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android looks for a Parcelable
         * creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<HyperLinkMsg> = object : Parcelable.Creator<HyperLinkMsg> {

            override fun createFromParcel(source: Parcel): HyperLinkMsg {
                return HyperLinkMsg(source)
            }

            override fun newArray(size: Int): Array<HyperLinkMsg?> {
                return arrayOfNulls(size)
            }
        }

        fun obtain(content: String?, contentType: String?): HyperLinkMsg {
            val model = HyperLinkMsg()
            model.content = content
            model.contentType = contentType
            return model
        }
    }
}
