package app.datepicker

/**
 * Produces the numeric range of selectable days in this date's month.
 */
fun CalendarDate.dayRange(): List<Int> {
    // Day numbers start at 1, so a 28-day month gives the list 1 through 28.
    val count = CalendarMath.daysInMonth(yearMonth)
    return (1..count).toList()
}

/**
 * Produces the range of months (0-11) in the given year.
 */
fun CalendarDate.monthRange(): List<Int> {
    // Months count from 0, unlike days, so the list is 0 through 11.
    return List(12) { index -> index }
}

/**
 *  Creates a new [CalendarDate] with [day] and the year and month of this date.
 */
fun CalendarDate.withDay(day: Int): CalendarDate {
    // The day is passed through unchecked against the month's length, so day 31 is not clamped.
    return CalendarDate(year, month, day)
}

/**
 *  Creates a new [CalendarDate] with [month] and the year and day of this date.
 */
fun CalendarDate.withMonth(month: Int): CalendarDate {
    val maxDay = CalendarMath.daysInMonth(CalendarDate(year, month, 1).yearMonth)
    return CalendarDate(year, month, minOf(day, maxDay))
}

/**
 *  Creates a new [CalendarDate] with [year] and the month and day of this date.
 */
fun CalendarDate.withYear(year: Int): CalendarDate {
    return CalendarDate(year, month, day)
}
