/*
 * Carries only a count for a user ranking search.
 */
package com.lanrezo.data.arguments

data class UserRankingSearchParams(
    val count: Int,
)
