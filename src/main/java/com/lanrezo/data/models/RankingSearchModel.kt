/*
 * Groups a list of ranking entries under a month name and a sort number.
 */
package com.lanrezo.data.models

data class RankingSearchModel(
    val monthName :String,
    val rankData : List<RankData>,
    val sortNo :String
)
