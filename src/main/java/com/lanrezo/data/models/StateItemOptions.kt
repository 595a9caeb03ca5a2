/*
 * Bundles a generic, nullable list of items with a flat set of descriptive fields in one immutable
 * value, adding no logic beyond what a data class generates.
 */
package com.lanrezo.data.models

/**
 * Only modelFromJson and modelToJson are non-null, so every construction must supply them; equals,
 * hashCode and copy take in every field.
 */
data class StateItemOptions<T>(
    val data: List<T>?,
    val logType: String?,
    val subtype: String?,
    val behavior: String?,
    val androidId: String?,
    val userId: String?,
    val pkg: String?,
    val chnId: String?,
    val ver: String?,
    val platform: String?,
    val platformVer: String?,
    val model: String?,
    val pVer: String?,
    val lanId: String?,
    val secId: Int?,
    val utmSource: String?,
    val afAdgroupId: String?,
    val afAdset: String?,
    val afAdsetId: String?,
    val afStatus: String?,
    val afAgency: String?,
    val afChannel: String?,
    val sysLan: String?,
    val country: String?,
    val isInBg: Boolean?,
    val isAnchor: Boolean?,
    val clientType: String?,
    val bizver: String?,
    val tm: Int?,
    val modelFromJson: String,
    val modelToJson: String,
)
