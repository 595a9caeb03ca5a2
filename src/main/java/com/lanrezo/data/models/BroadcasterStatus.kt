/*
 * Gathers the broadcaster status strings as compile-time constants in a companion object, so no
 * instance is needed.
 */
package com.lanrezo.data.models

class BroadcasterStatus {
    companion object {
        const val STATUS_ONLINE: String = "online"
        const val STATUS_BUSY: String = "busy"
        const val STATUS_OFFLINE: String = "offline"
        /**
         * The calling states come in plain and match forms, each with _in and _out suffixed
         * variants.
         */
        const val STATUS_CALLING: String = "calling"
        const val STATUS_CALLING_IN: String = "calling_in"
        const val STATUS_CALLING_OUT: String = "calling_out"
        const val STATUS_CALLING_MATCH: String = "calling_match"
        const val STATUS_CALLING_MATCH_IN: String = "calling_match_in"
        const val STATUS_CALLING_MATCH_OUT: String = "calling_match_out"
    }
}
