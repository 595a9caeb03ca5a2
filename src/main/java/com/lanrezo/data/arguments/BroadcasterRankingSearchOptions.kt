/*
 * Carries the single count parameter for a broadcaster ranking search.
 */
package com.lanrezo.data.arguments

data class BroadcasterRankingSearchOptions(
    val count: Int
)
