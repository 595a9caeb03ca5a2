/*
 * Compares the given time with now by their formatted year-month-day strings.
 */
package app.util

import app.support.DateFormatter

object ChatRepository {
    /** Whether the time falls on today's calendar date. */
    fun isSameDay(millis: Long): Boolean =
        DateFormatter.format(millis, "yyyy-MM-dd") == DateFormatter.format(System.currentTimeMillis(), "yyyy-MM-dd")
}
