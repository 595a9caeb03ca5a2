/*
 * Holds one user's profile fields; isFollow is the only mutable field, and it defaults to true
 * when it isn't supplied.
 */
package com.lanrezo.data.models

data class Friend(
    val userId:String,
    val userType:Int,
    val nickname:String,
    val avatar:String?,
    val avatarUrl:String?,
    val gender:Int,
    val birthday:String,
    val age:Int,
    val language:String?,
    val country:String?,
    val about:String?,
    val isSpecialFollow:Boolean?,
    val onlineStatus:String,
    val level:Int,
    val isVip:Boolean,
    var isFollow: Boolean = true
)
