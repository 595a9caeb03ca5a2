/*
 * Converts between day triples and Calendar or Date values; daysInMonth takes the same (year,
 * month) pair that yearMonth yields.
 */
package app.datepicker

import java.util.Calendar
import java.util.Date

/** A calendar day; month is zero-based (0 = January), as java.util.Calendar counts it. */
data class CalendarDate(val year: Int, val month: Int, val day: Int) {
    /** The day of [date]; no date (e.g. an unparsable text) gives today. */
    constructor(date: Date?) : this(Calendar.getInstance().apply { time = date ?: CalendarMath.today() })
    private constructor(c: Calendar) : this(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))

    val yearMonth: Pair<Int, Int> get() = year to month
    /**
     * clear() zeroes the time fields, so this is local midnight of the day. Calendar is lenient,
     * so month 0 day 32 rolls over to February 1.
     */
    val timeMillis: Long get() = Calendar.getInstance().apply { clear(); set(year, month, day) }.timeInMillis
}

object CalendarMath {
    fun today(): Date = Date()

    /** Days in the month of (year, zero-based month). */
    fun daysInMonth(yearMonth: Pair<Int, Int>): Int =
        Calendar.getInstance().apply { clear(); set(yearMonth.first, yearMonth.second, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
}
