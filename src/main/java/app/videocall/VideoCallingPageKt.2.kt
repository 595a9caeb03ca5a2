package app.videocall

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.lanrezo.R
import com.lanrezo.data.models.RearCameraConfigData
import ui.theme.ThemeColors
import ui.theme.showConfirmDialog

// Confirmation dialog that explains the steps for opening the font camera,
// with its coin and day counts.
@Composable
private fun ConfirmOpenFontCameraDialog(
    showDialog: MutableState<Boolean>,
    data: RearCameraConfigData?,
    onConfirm: () -> Unit
) {
    // These labels are resolved here, in composable scope, because stringResource can only be
    // called from a composable.
    val yes = stringResource(R.string.yes)
    val no = stringResource(R.string.no)

    showConfirmDialog(
        content = {
            val description = buildAnnotatedString {
                // The spans are appended in a fixed order: step 1, coins, step 2, days, step 3.
                // The string resources are written to read around the inserted numbers, so
                // reordering these blocks breaks the sentence.
                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append(stringResource(R.string.open_font_camera_step_1))
                }

                // Only the coin count is highlighted, in the theme icon color at weight W600. The
                // first step text is 14sp while the later spans are 16sp, so changing one size
                // leaves the others as they are.
                withStyle(
                    style = SpanStyle(
                        color = ThemeColors.iconColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W600,
                    )
                ) {
                    // When data is null this interpolation renders the literal text "null", not an
                    // empty span; the same holds for openDay below.
                    append("${data?.openCoins}")
                }

                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append(stringResource(R.string.open_font_camera_step_2))
                }

                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append("${data?.openDay}")
                }

                withStyle(
                    style = SpanStyle(
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    )
                ) {
                    append(stringResource(R.string.open_font_camera_step_3))
                }
            }
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Centering the Box only places the Text block; textAlign is what centers the
                // wrapped lines.
                Text(
                    text = description,
                    textAlign = TextAlign.Center
                )
            }
        },
        confirmText = yes,
        cancelText = no,
        onConfirm = onConfirm,
        showDialog = showDialog
    )
}
