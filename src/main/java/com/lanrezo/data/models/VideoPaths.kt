/*
 * Immutable value holding a required media URL and two optional thumbnail URLs.
 */
package com.lanrezo.data.models

data class VideoPaths(val thumbUrl: String?, val middleThumbUrl: String?, val mediaUrl: String)
