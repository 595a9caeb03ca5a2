/*
 * Immutable socket response record; the data map is optional and defaults to null when omitted.
 */
package com.lanrezo.data.models.socket

data class SocketResponseEvent(
    val commandId: String,
    val command: String,
    val code: String,
    val timestamp: Long,
    val data: Map<String, Any>? = null
)
