/*
 * Draws a rounded, lightly tinted input field whose TextFieldValue is held by the caller. Edits go
 * from BasicTextField through a wrapper that caps the text at maxLength before it reaches
 * onValueChange, so edits made in this field never pass longer text to the caller. The decoration
 * reads the caller's value to decide whether to show the placeholder and, when showCounter is set,
 * a length counter. It then draws the editable text on top of both.
 */
package ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanrezo.R

@Composable
fun HintTextField(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(R.string.type_here),
    maxLength: Int = 300,
    showCounter: Boolean = false,
    height: Int = 40,
    onValueChange: (TextFieldValue) -> Unit
) {
    // The box has a fixed height with 14dp of vertical padding, so the default height of 40 leaves
    // 12dp for content. The caller's modifier goes to the text field, not to this box.
    Box(
        modifier = Modifier.fillMaxWidth().height(height.dp)
            .background(
                Color(0xFFC8C8C8).copy(alpha = 0.09f),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        BasicTextField(
            value = value,
            // Input longer than maxLength is cut down, keeping the new selection
            onValueChange = remember(maxLength, onValueChange) {
                {
                    // Text exactly maxLength long passes through unchanged. With maxLength 300, a
                    // paste that makes the text 305 characters long is cut to its first 300
                    // characters.
                    if (it.text.length <= maxLength) {
                        onValueChange(it)
                    } else {
                        onValueChange(
                            TextFieldValue(it.text.substring(0, maxLength), it.selection)
                        )
                    }
                }
            },
            modifier = modifier,
            textStyle = TextStyle(
                color = ThemeColors.whiteColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Start
            ),
            cursorBrush = SolidColor(ThemeColors.whiteColor),
            decorationBox = {
                Box(modifier = modifier.fillMaxSize()) {
                    // This checks the caller's value, not the edited text, so the placeholder
                    // stays until the caller's state holds text.
                    if (value.text.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                    // The current length and maxLength are given to the max_length format in that
                    // order, for example 12 and 300.
                    if (showCounter) {
                        Text(
                            text = stringResource(
                                R.string.max_length,
                                value.text.length,
                                maxLength
                            ),
                            modifier = Modifier.align(Alignment.BottomEnd),
                            style = TextStyle(
                                color = ThemeColors.inboxColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                    // it() is the inner text field from BasicTextField. It must be called once for
                    // the text to show and take input.
                    Box {
                        it()
                    }
                }
            },
        )
    }
}
