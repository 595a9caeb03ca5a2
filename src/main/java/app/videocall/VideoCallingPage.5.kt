package app.videocall

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.lanrezo.R
import com.lanrezo.data.models.socket.VideoChatMessage
import app.support.AppLogger
import app.user.TextRepository
import ui.theme.ThemeColors

// Shows a message bubble with its translation below it and runs the translation
// once when the message has none yet.
@Composable
private fun translateText(message: VideoChatMessage) {
    // Seeded from the message so a bubble that already has a translation shows it at once; the
    // remembered values then diverge from translateInfo until the effect writes back.
    var translation by remember { mutableStateOf(message.translateInfo.translateResult) }
    var isTranslating by remember { mutableStateOf(message.translateInfo.isTranslating) }
    Box(modifier = Modifier
        .wrapContentWidth()
        .background(color = Color.Black.copy(alpha = 0.44f), shape = RoundedCornerShape(16.dp))
        , contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .wrapContentHeight()
                .padding(horizontal = 15.dp, vertical = 10.dp)
            , horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Center) {
            Text(text = message.content, style = ThemeColors.accessors.labelStyle)
            // The divider and second line appear while a fetch is running or once any translation
            // exists, so a plain message with neither shows only its content.
            if (translation.isNotEmpty() || isTranslating) {
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider(
                    modifier = Modifier.wrapContentWidth(),
                    thickness = 1.dp,
                    color = Color.White.copy(alpha = 0.2f))
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = if (isTranslating) stringResource(R.string.translating) else translation,
                    style = ThemeColors.accessors.labelStyle
                )
            }
        }
    }
    // Runs only while the message has no stored translation; once the effect sets hasTranslate,
    // later compositions of this message skip the fetch.
    if (!message.translateInfo.hasTranslate) {
        // Keyed on Unit, so the fetch starts once per entry into composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            isTranslating = true
            // An empty fetch result falls back to the original content, so the translation area
            // shows the source text rather than nothing.
            translation = TextRepository.fetchText(message.content).ifEmpty { message.content }
            AppLogger.instance.e("translateResult = $translation")
            isTranslating = false
            // Writing back to message.translateInfo lets a recomposed or recreated bubble start
            // from the stored result instead of fetching again.
            message.translateInfo.translateResult = translation.ifEmpty { message.content }
            message.translateInfo.hasTranslate = true
        }
    }
}
