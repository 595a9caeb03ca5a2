/*
 * Immutable holder pairing a tag name with its sub-tags and optional display name.
 */
package com.lanrezo.data.models

data class BroadcasterWallTag(
    val tagName: String,
    val subTagList: List<String>,
    val showTagName: String?
)
