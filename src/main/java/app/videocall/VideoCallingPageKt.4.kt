package app.videocall

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanrezo.R
import ui.theme.ThemeColors

/**
 * Shows a one-line notice built from five styled pieces in fixed order: "after", the seconds, the
 * charge suffix, the coin count, then "coins per minute".
 */
@Composable
fun WillRechargePerMinuteView(modifier: Modifier = Modifier, seconds: Int, coins: Int, visible: Boolean) {
    // When visible is false nothing is emitted, so the Box takes no space and the caller's
    // modifier is not applied.
    if (visible) {
        // The resource strings carry no spaces of their own here, so any spacing between pieces
        // must come from the translations.
        val youWillBeCharged = stringResource(R.string.you_will_charged_suffix)
        val coinsPerMinute = stringResource(R.string.coins_per_minute)
        val after = stringResource(R.string.after)

        Box(
            modifier = modifier
                .padding(start = 16.dp, end = 16.dp, top = 10.dp)
                .wrapContentHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // With maxLines = 2 and Ellipsis, a long translation is cut off at the end, which can
            // hide the per-minute rate.
            Text(
                text = buildAnnotatedString {
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        )
                    ) {
                        append(after)
                    }

                    // Seconds part (highlighted)
                    withStyle(
                        SpanStyle(
                            color = ThemeColors.accessors.gradientEnd,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    ) {
                        // The "s" unit is fixed rather than localized. For example, seconds = 30
                        // gives "30s".
                        append("${seconds}s")
                    }

                    // Rest of the text in white
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    ) {
                        append(youWillBeCharged)
                    }

                    // Coin count part
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    ) {
                        // The count is printed raw, so 0 or a negative value is shown as is.
                        append(coins.toString())
                    }
                    withStyle(
                        SpanStyle(
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    ) {
                        append(coinsPerMinute)
                    }
                },
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * This property only reads value. It is private and nothing in this file uses it.
 */
private val MutableState<FocusRequester>.focus: FocusRequester
    get() = value
