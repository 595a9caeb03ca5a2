/*
 * Plain holder of five fields, each nullable, so any may be missing.
 */
package com.lanrezo.data.models

data class BizData(
    val biz: String?,
    val page: String?,
    val startTime: Int?,
    val duration: Int?,
    val tm: Int?
)
