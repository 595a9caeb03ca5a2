/*
 * Formats and parses times with a new English-locale SimpleDateFormat on each call. Digits and
 * month names therefore ignore the device locale, and no formatter instance is shared.
 */
package app.support

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** A name made from the current time (file names). */
    fun now(): String = format(System.currentTimeMillis(), "yyyyMMddHHmmssSSS")

    fun today(): Long = System.currentTimeMillis()

    fun format(millis: Long, format: String = "yyyy-MM-dd HH:mm"): String =
        SimpleDateFormat(format, Locale.ENGLISH).format(Date(millis))

    fun formatCallTime(millis: Long): String = format(millis, "MM-dd HH:mm")

    /** Null when the text is empty or does not match the pattern. */
    fun parseDate(text: String?, pattern: String): Date? =
        runCatching { SimpleDateFormat(pattern, Locale.ENGLISH).parse(text!!) }.getOrNull()
}
