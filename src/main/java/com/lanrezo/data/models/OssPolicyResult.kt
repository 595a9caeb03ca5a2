/*
 * Groups seven required strings: key id, policy, signature, expiry, directory, host and callback.
 */
package com.lanrezo.data.models

data class OssPolicyResult(
    val accessKeyId: String,
    val policy: String,
    val signature: String,
    val expire: String,
    val dir: String,
    val host: String,
    val callback: String
)
