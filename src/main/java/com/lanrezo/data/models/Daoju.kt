/*
 * All fields are nullable and default to null, so an empty instance is valid.
 */
package com.lanrezo.data.models

data class Daoju(
    val code : String? = null,
    val icon : String? = null,
    val num : Int? = null,
    val price : Float? = null,
    val type : Int? = null,
)
