/*
 * Renders a fixed-height, centred, single-line title showing the user's nickname in white 18sp
 * semibold text.
 */
package app.ui.userdetail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.support.TextEllipsis
import com.lanrezo.data.models.UserInfo
import ui.theme.ThemeColors

/**
 * Draws the nickname title only when [factor] is 1.
 * Otherwise the height is kept and the text is empty.
 */
@Composable
fun NicknameTitle(factor: Float, userInfo: UserInfo?) {
    // The box is always 60dp tall with 5dp top padding, so the 25dp text row sits centred in the
    // remaining space whether or not the nickname is drawn.
    Box(modifier = Modifier
        .height(60.dp)
        .padding(top = 5.dp), contentAlignment = Alignment.Center) {
        // The comparison is exact float equality, so a factor such as 0.999f still yields an empty
        // string, and a null userInfo passes a null nickname to TextEllipsis.truncate.
        Text(
            text = if (factor == 1.0f) TextEllipsis.truncate(userInfo?.nickname) else "",
            modifier = Modifier
                .fillMaxWidth()
                .height(25.dp)
                .align(Alignment.Center),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Visible,
            maxLines = 1,
            style = TextStyle(
                color = ThemeColors.whiteColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.W600,
                lineHeight = 25.sp,
            ),
        )
    }
}
