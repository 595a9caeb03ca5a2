/*
 * Pairs a media path with its media type for one search request.
 */
package com.lanrezo.data.arguments

data class ShortLinkMediaSearchParam(
    val mediaPath: String,
    val mediaType: String,
)
