/*
 * Draws two themed controls: a pill-shaped on/off switch and a text button, each built by chaining
 * modifiers from size through background and click handling to padding. Neither keeps any state of
 * its own; the caller supplies checked or enabled and receives callbacks. Modifier order matters
 * throughout, because clip, background and padding placed before or after the click handler decide
 * which area is painted and which area responds to taps.
 */
package ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.support.clickableNoRipple

@Composable
fun AppSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 48.dp,
    height: Dp = 30.dp,
) {

    // Padding comes after the background, so the track is painted at full size while the thumb is
    // inset 6dp at each end; with the defaults the 36dp inner width lets a 24dp thumb move 12dp.
    val modifierFinal = modifier
        .width(width)
        .height(height)
        .run {
            if (checked) {
                background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xFF611DEE),
                            Color(0xFF9849D7)
                        )
                    ),
                    shape = RoundedCornerShape(50)
                )
            } else {
                background(
                    color = Color(0xFF9345D9),
                    shape = RoundedCornerShape(50)
                )
            }
        }
        .padding(horizontal = 6.dp)
        .clickableNoRipple {
            // Only reports the negated value; the thumb moves once the caller recomposes with the
            // new checked.
            onCheckedChange(!checked)
        }
    return Box(
        modifier = modifierFinal,
        contentAlignment = Alignment.TopStart
    ) {
        // The thumb is height minus 6dp square, e.g. 24dp for the default 30dp height, leaving 3dp
        // above and below.
        Box(
            modifier = Modifier
                .background(
                    color = Color.White,
                    shape = RoundedCornerShape(50)
                )
                .align(if (checked) Alignment.CenterEnd else Alignment.CenterStart)
                .height(height - 6.dp)
                .width(height - 6.dp)
        )
    }
}

@Composable
fun AppTextButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    enabled: Boolean = true,
    width: Int? = null,
    height: Int? = null,
    color: Color = Color.White,
    buttonStyle: ButtonStyle = ButtonStyle.primary,
    textStyle: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.W600,
        textAlign = TextAlign.Center
    ),
    brush: Brush = ThemeColors.typeGradient(buttonStyle),
    muted: Boolean = false,
    contentPadding: PaddingValues? = null
) {
    // A fixed height of 48 gives a 24dp corner radius, a full pill; wrapped height uses a fixed
    // 24dp radius.
    val shape = RoundedCornerShape(if (height == null) 24.dp else height.dp / 2f)
    val modifierFinal = modifier
        .clip(shape = shape)
        .run {
            if (height != null) {
                height(height.dp)
            } else {
                wrapContentHeight()
            }
        }
        .run {
            // -1 means fill the parent width, null wraps the content, and any other value is taken
            // as dp, e.g. 120 gives 120.dp.
            when (width) {
                -1 -> {
                    fillMaxWidth()
                }
                null -> {
                    wrapContentWidth()
                }
                else -> {
                    width(width.dp)
                }
            }
        }
        .run {
            // A disabled button and the third style share the same translucent danger colour, so
            // the brush is used only by enabled primary and secondary buttons.
            if (!enabled) {
                background(
                    ThemeColors.dangerColor.copy(alpha = .62f),
                    shape = shape
                )
            } else {
                if (buttonStyle == ButtonStyle.third) {
                    background(
                        ThemeColors.dangerColor.copy(alpha = .62f),
                        shape = shape
                    )
                } else {
                    background(
                        brush,
                        shape = shape
                    )
                }
            }
        }
        .run {
            // Because this padding comes before the click handler, the clip and background cover
            // the padded area, but taps register only inside it.
            if (contentPadding != null) {
                padding(paddingValues = contentPadding)
            } else {
                this
            }
        }
        .clickableNoRipple {
            // A disabled button still consumes taps but does nothing.
            if (enabled) {
                onClick()
            }
        }
        .run {
            // When no height is given, this inner padding sits inside the tappable area and spaces
            // the text from the edges.
            if (height == null) {
                padding(horizontal = 16.dp, vertical = 8.dp)
            } else {
                this
            }
        }
    return Box(
        modifier = modifierFinal,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (buttonStyle == ButtonStyle.secondary && muted) {
                color.copy(alpha = .6f)
            } else {
                color
            },
            textAlign = TextAlign.Center,
            style = textStyle
        )
    }
}
