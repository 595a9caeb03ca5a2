/*
 * Formats milliseconds as a zero-padded HH:MM:SS string.
 */
package app.support

import java.util.Locale

abstract class TimeFormat {
    companion object {
        fun formatHms(millis: Long): String {
            // Whole days are dropped, e.g. 90061000 ms leaves 3661000 and gives 01:01:01.
            val value = millis % 86400000
            val hours = value / 3600000
            val minutes = (value % 3600000) / 60000
            val seconds =
                (value % 60000) / 1000
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
