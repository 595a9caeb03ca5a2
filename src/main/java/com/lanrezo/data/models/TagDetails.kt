/*
 * Immutable value pairing a tag string with its tip text and a color kept as a string.
 */
package com.lanrezo.data.models

data class TagDetails(
    val tag: String,
    val tagTip: String,
    val tagColor: String
)
