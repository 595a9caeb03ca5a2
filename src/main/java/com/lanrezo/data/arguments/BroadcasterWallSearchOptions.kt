/*
 * Holds paging, tag, category and an optional mutable region.
 */
package com.lanrezo.data.arguments

data class BroadcasterWallSearchOptions(val limit: Int, val page: Int, val isPageMode: Boolean, val isRemoteImageUrl: Boolean, val tag: String, val category: String, var region: String?)
