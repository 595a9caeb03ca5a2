/*
 * Holds one translated text string; TranslateResult gathers these in its translations list.
 */
package com.lanrezo.data.models

data class Translation(
    val translatedText: String
)
