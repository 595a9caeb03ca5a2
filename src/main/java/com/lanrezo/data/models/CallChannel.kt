/*
 * Carries one call channel's name, the two user ids, a user's profile, pricing, RTC token and call
 * options. Profile and price fields are var so updateUserFromJson can refresh them from a UserInfo
 * after creation, while the channel name, token and call settings stay fixed.
 */
package com.lanrezo.data.models

data class CallChannel(
    val channelName: String,
    var nickname:String?,
    var avatar:String?,
    var avatarThumbUrl:String?,
    var fromUserId: String,
    var toUserId: String,
    val videoPlayMode: String? = null,//视频播放类型
    val videoFileUrl: String? = null,//视频地址
    var age: String?,
    var country: String?,
    val isFree: Boolean = false,
    val isFriend: Boolean? = null,
    val isGreenMode: Boolean,
    val chooseVideoSdk: Int,
    var gender: Int?,
    val broadcasterUnitPrice: Int? = 0, //主播的视频聊天的单价
    val rtcToken:String,
    val uiTips: String? = null,
    var unitPrice: Int,
    var discountedPrice: Int? = null,
    val callCategory: Int,
    val broadcasterUserName: String? = null,
    val callFreeSeconds: String? = null,
    var isVip: Boolean?=null,
    val callMode: String? = null,//calling 模式
) {
    companion object{
        val notNormalChannel = "Not normal Channel"
    }
    fun updateUserFromJson(info: UserInfo){
        nickname = info.nickname
        avatar = info.avatar
        avatarThumbUrl = info.avatarThumbUrl
        // age is stored as text here, so the UserInfo value is converted with toString.
        age = info.age.toString()
        country = info.country
        gender = info.gender
        // A null unitPrice in UserInfo becomes 0 because this field is non-null.
        unitPrice = info.unitPrice?:0
        gender = info.gender
        isVip=info.isVip
    }
}
