/*
 * Holds one detected language as an immutable string value.
 */
package com.lanrezo.data.models

data class Detection(val language: String)
