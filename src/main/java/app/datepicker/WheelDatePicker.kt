/*
 * Shows a date picker made of three side-by-side scroll wheels for year, month and day, drawn over
 * a selector view in one box. All three wheels read from and write to one remembered date state.
 * When a wheel settles on an item, its focus callback replaces that date. The new value then
 * recomputes the month and day lists and triggers the change callback.
 */
package app.datepicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import app.theme.BottomSheetDefaults
import wheelview.SelectorOptions
import wheelview.InfiniteWheelViewImpl
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Each wheel maps its item index to a value through its own list (years, months or days), so a
 * wheel index is never stored as a date field directly.
 */
@Composable
fun WheelDatePicker(
    /**
     * DisplayedValues:
     * The amount of visible values that the wheel picker will show.
     */
    visibleCount: Int = 4,

    /**
     * DateRange:
     * The years offered by the year wheel.
     */
    yearRange: IntRange = 1923..2121,

    /**
     * InitialDate:
     * The date that is selected when the picker is first shown.
     */
    initialDate: CalendarDate = CalendarDate(CalendarMath.today()),
    textSize: Int = 16,
    selectEffect: Boolean = true,
    dateChange: (Int, Int, Int, Long) -> Unit = { _, _, _, _ -> },
    isDarkTheme: Boolean = true,
) {
    // Because remember has no key, a different initialDate passed after the first composition does
    // not reset the selection.
    var selectedDate by remember { mutableStateOf(initialDate) }

    /** If the date changes, the days and months must update. This logic handles that. */
    val months = selectedDate.monthRange()
    // The day list is derived from the current selected date, so its size can change after a year
    // or month change; the day wheel's key below relies on that size.
    val days = selectedDate.dayRange()
    // The default range 1923..2121 gives 199 entries, and a year's position in this list is the
    // year wheel's index.
    val years = yearRange.toList()

    /** Reports the selected date (with a 1-based month) whenever it changes. */
    LaunchedEffect(selectedDate) {
        // The effect also runs on first composition, so the caller receives the initial date once
        // without any scrolling. It runs again whenever the key changes; for example, a stored
        // month 0 is reported as 1.
        dateChange(selectedDate.day, selectedDate.month + 1, selectedDate.year, selectedDate.timeMillis)
    }
    /** The text size is kept between 13 and 19 sp. */
    val size = max(13, min(19, textSize))
    // The box stacks its children, so the selector view is drawn first and the row of wheels sits
    // on top of it, both centred.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
            .background(color = if (isDarkTheme) AppTheme.colors.surface else BottomSheetDefaults.surfaceColor),
        contentAlignment = Alignment.Center,
    ) {
        // Receives isDarkTheme as selected and visibleCount as weight, the same count each wheel
        // uses.
        SelectorView(
            selected = isDarkTheme,
            weight = visibleCount
        )
        // The weights 1, 2 and 1 make the month column twice as wide as the year or day column
        // inside the 20 dp side padding.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each item is the clamped text size plus 11 dp tall; textSize 16 gives 27 dp, and 25
            // clamps to 19, giving 30 dp. The wheel wraps around only when it has more than twice
            // visibleCount years, so the default 199 years with 4 visible are infinite.
            InfiniteWheelViewImpl(
                modifier = Modifier.weight(1f),
                size = DpSize(150.dp, (size + 11).dp),
                initialIndex = years.indexOf(selectedDate.year),
                itemCount = years.size,
                visibleCount = visibleCount,
                infinite = years.size > visibleCount * 2,
                onFocusItem = { index -> selectedDate = selectedDate.withYear(years[index]) },
                selectorOption = SelectorOptions().copy(
                    enabled = false,
                    selectEffectEnabled = selectEffect,
                )
            ) { index ->
                Text(
                    modifier = Modifier.width(100.dp),
                    text = years[index].toString(),
                    color = if (isDarkTheme) AppTheme.colors.text else BottomSheetDefaults.onSurfaceColor,
                    fontSize = size.sp,
                    textAlign = TextAlign.Center,
                )
            }
            /**
             * MonthPicker:
             * - Months are stored zero-based and shown as two-digit numbers starting at 01.
             */
            InfiniteWheelViewImpl(
                modifier = Modifier.weight(2f),
                size = DpSize(150.dp, (size + 11).dp),
                initialIndex = max(
                    months.indexOf(selectedDate.month),
                    0
                ),
                itemCount = months.size,
                visibleCount = visibleCount,
                infinite = false,
                onFocusItem = { index -> selectedDate = selectedDate.withMonth(months[index]) },
                selectorOption = SelectorOptions().copy(
                    enabled = false,
                    selectEffectEnabled = selectEffect
                )
            ) { index ->
                Text(
                    modifier = Modifier.width(120.dp),
                    text = String.format(Locale.ENGLISH, "%02d", months[index] + 1),
                    color = if (isDarkTheme) AppTheme.colors.text else BottomSheetDefaults.onSurfaceColor,
                    fontSize = size.sp,
                    textAlign = TextAlign.Center,
                )
            }

            /**
             * DayPicker:
             * - Keyed by the number of days, so the wheel is rebuilt when the month length changes.
             */
            key(days.size) {
                // If the selected day is not in the new list, indexOf returns -1 and the wheel
                // starts at index 0. The month wheel uses the same fallback.
                InfiniteWheelViewImpl(
                    modifier = Modifier.weight(1f),
                    size = DpSize(150.dp, (size + 11).dp),
                    initialIndex = max(
                        days.indexOf(selectedDate.day),
                        0
                    ),
                    itemCount = days.size,
                    visibleCount = visibleCount,
                    infinite = false,
                    onFocusItem = { index -> selectedDate = selectedDate.withDay(days[index]) },
                    selectorOption = SelectorOptions().copy(
                        enabled = false,
                        selectEffectEnabled = selectEffect
                    )
                ) { index ->
                    Text(
                        modifier = Modifier.width(50.dp),
                        text = String.format(Locale.ENGLISH, "%02d", days[index]),
                        color = if (isDarkTheme) AppTheme.colors.text else BottomSheetDefaults.onSurfaceColor,
                        fontSize = size.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
