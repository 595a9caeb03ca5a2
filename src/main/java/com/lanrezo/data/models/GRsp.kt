/*
 * Wraps a payload of any type T in a single mutable data property.
 */
package com.lanrezo.data.models

data class GRsp<T>(
    var data: T
)
