package app.videocall

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imeNestedScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.emoji2.emojipicker.EmojiPickerView
import app.chat.ToolStatus
import app.support.clickableNoRipple
import ui.theme.ThemeColors
import app.user.UserStateManager
import com.lanrezo.R

// Part of the video calling page's bottom bar: it draws the input row with the
// text field, emoji and gift buttons, the send button and the emoji picker.

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Bottom(
   toolStatus: ToolStatus,
   inputContent: TextFieldValue,
   textFieldFocusRequester: FocusRequester,
   onInputValueChange: (TextFieldValue) -> Unit,
   onInputClick: () -> Unit,
   onFocusChanged: (FocusState) -> Unit,
   onEmojiClick: () -> Unit,
   onEmojiPicked: (String) -> Unit,
   onGiftClick: () -> Unit,
   onSendClick: () -> Unit
) {
   val colors = ThemeColors.accessors
    // imePadding lifts the bar above the keyboard, and imeNestedScroll lets scrolling here move
    // the keyboard inset.
    Box( // Occupies the entire screen width
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .imePadding() // Ensures layout adjusts above the keyboard
            .imeNestedScroll()
    ) {
        // The input row sits above the picker, so opening the picker pushes the row up rather than
        // covering it.
        Column(
            verticalArrangement = Arrangement.Top // Ensures input box aligns at the top
        ) {
            // The 88 dp minimum keeps the bar height steady even when the input is one line; the
            // 18 dp top padding is part of that height.
            Box(
                modifier = Modifier
                    .sizeIn(minHeight = 88.dp)
                    .padding(start = 16.dp, top = 18.dp, end = 16.dp)
            ) {
                // The input box takes weight 1f, so the gift and send buttons keep their natural
                // width and the field shrinks to make room.
                Row (
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    //Input field
                    Box (
                        modifier = Modifier
                            .sizeIn(minHeight = 32.dp, maxHeight = 120.dp)
                            .weight(1f)
                            .background(Color.Black.copy(alpha = 0.44f), RoundedCornerShape(30.dp))
                            .padding(start = 14.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Custom Input Field
                        val interactionSource = remember { MutableInteractionSource() }
                        // Shared with BasicTextField below, so presses on the field itself reach
                        // this state; taps on the emoji icon or the padding do not.
                        val isPressed by interactionSource.collectIsPressedAsState()
                        // A press on the text field counts as an input click
                        LaunchedEffect(isPressed) {
                            if (isPressed) {
                                onInputClick()
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            BasicTextField(
                                value = inputContent,
                                onValueChange = onInputValueChange,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(0.dp)
                                    .focusRequester(textFieldFocusRequester)
                                    .onFocusChanged { focusState ->
                                        onFocusChanged(focusState)
                                    }
                                    .wrapContentHeight(),
                                textStyle = TextStyle(color =colors.getWhiteColor(), fontSize = 14.sp, fontWeight = FontWeight.Normal),
                                cursorBrush = SolidColor(Color.White),
                                interactionSource = interactionSource,
                                decorationBox = { innerTextField ->
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .wrapContentHeight()
                                            .padding(vertical = 6.dp), // Ensures proper spacing
                                    ) {
                                        // The hint is drawn under the inner field in the same Box
                                        // and shows only while the text is empty, so it disappears
                                        // on the first typed character.
                                        if (inputContent.text.isEmpty()) {
                                            Text(text = stringResource(id = R.string.type_here), style = TextStyle(color = colors.getWhiteColor(), fontSize = 14.sp, fontWeight = FontWeight.W400))
                                        }
                                        // BasicTextField needs innerTextField called exactly once
                                        // in the decoration box; leaving it out hides the editable
                                        // text and the cursor.
                                        innerTextField() // Displays input text
                                    }
                                }
                            )

                            val emojiIcon = ImageVector.vectorResource(id = R.drawable.ic_emoji)
                            // The emoji icon takes the gradient end colour while the emoji tool is
                            // open, marking which tool is active.
                            val emojiColor =
                                if (toolStatus == ToolStatus.Emoji) colors.getGradientEnd() else colors.getWhiteColor()
                            Icon(
                                emojiIcon,
                                "emoji",
                                modifier = Modifier
                                    .clickableNoRipple {
                                        onEmojiClick()
                                    }
                                    .padding(horizontal = 5.dp),
                                tint = emojiColor
                            )
                        }
                    }

                    // The gift button is left out of the row entirely when isReviewPackage is
                    // true, so the send button moves left instead of keeping a gap.
                    if (!UserStateManager.isReviewPackage()) {
                        Image(
                            painter = painterResource(id = R.mipmap.ic_gift),
                            contentDescription = "emoji",
                            modifier = Modifier
                                .padding(start = 10.dp)
                                .size(25.dp)
                                .clickableNoRipple {
                                    onGiftClick()
                                }
                        )
                    }
                    // Send only calls onSendClick; whether empty input is ignored depends on the
                    // caller.
                    Text(
                        stringResource(R.string.send),
                        modifier = Modifier
                            .padding(start = 10.dp)
                            .background(colors.getHeaderGradient(), RoundedCornerShape(50))
                            .clickableNoRipple {
                                onSendClick()
                            }
                            .padding(horizontal = 9.dp, vertical = 6.dp),
                        textAlign = TextAlign.Center,
                        style = TextStyle(color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.W600)
                    )
                }
            }

            // The picker is in the composition only while the emoji tool is selected; leaving that
            // state drops the view, and a new one is built on the next selection.
            if (toolStatus == ToolStatus.Emoji) {
                Box {
                    Column {
                        // The picker is created once by the factory, so its listener keeps the
                        // onEmojiPicked from the first composition; a later lambda passed to
                        // Bottom is not seen by this view while it stays in the tree.
                        AndroidView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(300.dp),
                            factory = { ctx: Context ->
                                EmojiPickerView(ctx, null, 0).apply {
                                    // Nine columns by six rows sets the grid density inside the
                                    // fixed 300 dp height, so the picker has a set size and does
                                    // not grow to fill the screen.
                                    this.setEmojiGridColumns(9)
                                    this.setEmojiGridRows(6f)
                                    this.setOnEmojiPickedListener { picked ->
                                        onEmojiPicked(picked.emoji)

                                    }
                                }

                            }
                        )
                    }
                }

            }

        }

    }
}
