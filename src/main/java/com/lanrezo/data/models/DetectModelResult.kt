/*
 * Holds detection output as an outer list of inner Detection lists.
 */
package com.lanrezo.data.models

data class DetectModelResult(
    val detections: List<List<Detection>>
)
