/*
 * Immutable value holder of five fields, with data-class equality and copy.
 */
package com.lanrezo.data.models.promotion

data class UserPropsRespList(
    val code: String,
    val icon: String,
    val num: Int,
    val price: Float,
    val type: Int
)
