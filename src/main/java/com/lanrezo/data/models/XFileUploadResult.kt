/*
 * Upload result whose five fields are all strings, including size, width and height.
 */
package com.lanrezo.data.models

data class XFileUploadResult(val filename: String, val size: String, val mimeType: String, val width: String, val height: String)
