/*
 * Builds lazy list rows from a list of strings: each index becomes a 60.dp tall, full-width row
 * with centered text, and tapping it reports that index to onItemClick without a ripple.
 */
package ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.support.clickableNoRipple

internal class LazyListContent(
    private val list: List<String>,
    private val onItemClick: (Int) -> Unit,
    private val selected: Int,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Rows are created per position, so a click passes the index rather than the string; an
        // empty list yields no rows.
        scope.items(list.size) { index ->
            Box(
                Modifier
                    .height(60.dp)
                    .fillMaxWidth()
                    .clickableNoRipple { onItemClick(index) },
                Alignment.Center
            ) {
                // Every row uses the same gradientEnd color at 16.sp, whatever its index.
                Text(
                    list[index],
                    modifier = Modifier.wrapContentHeight(),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = ThemeColors.gradientEnd,
                        fontSize = 16.sp
                    )
                )
            }
        }
    }
}
