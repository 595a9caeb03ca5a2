/*
 * Builds a full-width modal rating prompt in which a star picture overlaps the top of a card
 * holding a title, a question, a tip line and two buttons. The caller owns visibility through the
 * visible flag, and nothing here clears it, so the callbacks must hide the dialog themselves. Both
 * buttons first call PageUtil.openCurrentAppPage and then hand control back through onNegative or
 * onPraise.
 */
package app.ui.lazylist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.support.PageUtil
import app.support.drawBehindDrawable
import com.lanrezo.R
import ui.theme.AppTextButton
import ui.theme.ButtonStyle
import ui.theme.ThemeColors

/**
 * Every text defaults to a string resource and both callbacks default to no-ops, so a call with no
 * arguments composes nothing because visible is false.
 */
@Composable
fun FiveStarPraiseDialog(
    title: String = stringResource(R.string.five_star_praise),
    question: String = stringResource(R.string.do_you_like_our_app),
    tips: String = stringResource(R.string.tips_app_praise),
    onPraise: () -> Unit = {},
    onNegative: () -> Unit = {},
    visible: Boolean = false,
    praiseText: String = stringResource(R.string.praise),
    negativeText: String = stringResource(R.string.negative),
) {
    // Back press counts as a negative answer through onDismissRequest, while taps outside are
    // ignored. Turning off the platform default width lets the Box below span the screen minus its
    // 20dp side padding.
    if (visible) Dialog(
        onDismissRequest = onNegative,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // TopCenter stacks the Column and the Image at the same top edge. The Image is declared
        // after the Column, so it is drawn above the card.
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .wrapContentHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // This gap lowers the card so the 210dp-tall star hangs over it. The image covers
                // 0 to 210dp and the card starts at 94dp, so the star's lower 116dp overlaps the
                // card.
                Spacer(modifier = Modifier.height(94.dp))
                // drawBehindDrawable paints the card background behind the content, so the card
                // height follows the text and buttons rather than the bitmap.
                Box(
                    modifier = Modifier
                        .drawBehindDrawable(R.mipmap.bg_card)
                        .wrapContentHeight()
                        .fillMaxWidth(), contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(27.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This gap keeps the text clear of the overlapping star. The card starts
                        // at 94dp, its padding adds 27dp and this spacer adds 94dp, so the title
                        // starts at 215dp, which is 5dp below the image's bottom edge at 210dp.
                        Spacer(modifier = Modifier.height(94.dp))

                        Text(
                            text = title, modifier = Modifier.padding(bottom = 8.dp),
                            style = TextStyle(
                                color = ThemeColors.gradientEnd,
                                fontSize = 30.sp,
                                fontWeight = FontWeight.W400
                            )
                        )
                        // Together with the title's 8dp bottom padding, this leaves 18dp between
                        // the title and the question.
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            text = question, modifier = Modifier.padding(bottom = 20.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = ThemeColors.gradientEnd,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.W600
                            )
                        )

                        // The question's 20dp bottom padding plus this spacer leaves 30dp before
                        // the tips.
                        Spacer(modifier = Modifier.height(10.dp))

                        Text(
                            text = tips, modifier = Modifier.padding(bottom = 20.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.W400
                            )
                        )

                        // SpaceBetween pins the two fixed 135dp buttons to the card edges. They
                        // need 270dp plus 54dp of card padding, which is 324dp of card width.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Both buttons open this app's store page before running their
                            // callback.
                            AppTextButton(
                                text = negativeText,
                                buttonStyle = ButtonStyle.secondary,
                                width = 135, height = 48, onClick = {
                                    PageUtil.openCurrentAppPage()
                                    onNegative()
                                }
                            )

                            AppTextButton(
                                text = praiseText, width = 135, height = 48,
                                onClick = {
                                    PageUtil.openCurrentAppPage()
                                    onPraise()
                                }
                            )
                        }
                    }
                }
            }
            // The image has a fixed size and is not scaled to the card width.
            Image(
                painter = painterResource(R.mipmap.ic_five_star),
                contentDescription = "five star",
                modifier = Modifier.size(273.dp, 210.dp)
            )
        }
    }

}
