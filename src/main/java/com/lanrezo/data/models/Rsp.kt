/*
 * Wraps a payload of type T with a nullable code plus key and message strings.
 */
package com.lanrezo.data.models

data class Rsp<T>(
    var code: Int?,
    var key: String,
    var msg: String,
    var data: T
)
