/*
 * Wraps a list of Translation entries; data class equality compares the two lists element by
 * element.
 */
package com.lanrezo.data.models

data class TranslateResult(
    val translations: List<Translation>
)
