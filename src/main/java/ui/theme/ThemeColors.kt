/*
 * Gathers the app's colors, text styles and gradient brushes as companion-object values, so
 * callers read them as ThemeColors.x without an instance. statusColor maps a presence label to an
 * indicator color by checking exact strings and the label sets from PresenceLabels in a fixed
 * order. The gradient members are getters or functions that build a new vertical Brush on every
 * call, and typeGradient changes alpha by ButtonStyle.
 */
package ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.support.PresenceLabels

/**
 * Shared colors, text styles and gradients of the app theme.
 */
abstract class ThemeColors {

    companion object {
        /**
         * copy keeps the RGB channels and replaces only alpha, so this red is about 21% opaque.
         */
        val scrimColor = Color(0xFFE91413).copy(alpha = 0.21f)
        val inboxColor = Color(0xFF999999)
        val sheetColor = Color(0xFFFF4A4A)
        val accentColor = Color(0xFFFFB744)

        // ── Text Styles ──
        val titleStyle = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.W600, color = Color.White)
        val titleMediumStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.W600, color = Color.White)
        val titleSmallStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.W600, color = Color.White)
        val subtitleStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W600, color = Color.White)
        val bodyBoldStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W600, color = Color.White)
        val bodyStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.W400, color = Color.White)
        /**
         * A 14 sp regular style, smaller than bodyStyle.
         */
        val bodySmallStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W400, color = Color.White)
        /**
         * captionStyle and captionBoldStyle share 12 sp and differ only in weight, W400 against
         * W600.
         */
        val captionStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W400, color = Color.White)
        private val captionBoldStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W600, color = Color.White)
        /**
         * Same 14 sp size as bodySmallStyle but with W600 weight.
         */
        val labelStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W600, color = Color.White)

        // ── Colors ──
        val surface = Color(0xFFE50000)
        val tabColor = Color(0xFFFF4F4F)
        val ringColor = Color(0xFFF11C1C)
        val overlayColor = Color(0xFFFFFFFF).copy(alpha = 0.1f)
        val shadeColor = Color(0xFF000000).copy(alpha = 0.44f)
        private val paleViolet = Color(0xFFD0BCFF)
        private val paleGreyViolet = Color(0xFFCCC2DC)
        private val palePink = Color(0xFFEFB8C8)
        val placeholderColor = Color(0xFF2E2F34)
        val dangerColor = Color(0xFF9647D7)
        val callColor = Color(0xFF9748D8)
        val linkColor = Color(0xFF611DEE)
        val onPrimary = Color(0xFF9345D9)
        val chipColor = Color(0xFF9849D7)
        val errorColor = Color(0xFF90E6FF)
        val dividerColor = Color(0xFF0079FE)
        val busyColor = Color(0xFFFF4FB0)
        val successColor = Color(0xFF66666A)
        val highlight = Color(0xFFC37BFF)
        val gradientEnd = Color(0xFF311F57)
        private val deepViolet = Color(0xFF6650A4)
        private val deepGreyViolet = Color(0xFF625B71)
        private val deepRose = Color(0xFF7D5260)
        val tertiaryTextColor = Color(0xFF393A3E)
        val borderColor = Color(0xFF000000)
        val secondaryTextColor = Color(0xFF333333)
        val onlineColor = Color(0xFFA1A1A1)
        private val lightGrey = Color(0xFFD4D4D4)
        private val midGrey = Color(0xFF797979)
        val mutedTextColor = Color(0xFF2E2F34)
        val mutedIconColor = Color(0xFFBEBEBE)
        private val paleGrey = Color(0xFFD8D8D8)
        val cardColor = Color(0xFFF0F0F0)
        val iconColor = Color(0xFF000000)
        val shadowColor = Color(0xFF6F6F6F)
        private val brightGreen = Color(0xFF0ADD00)
        val badgeColor = Color(0xFFFF0000)
        private val brightRed = Color(0xFFFF3333)
        val sentColor = Color(0xFFFE2202)
        val linkAlias = Color(0xFF3C3C46)
        /**
         * An alias that holds the same Color as highlight, so editing highlight changes both.
         */
        val gradientStart = highlight
        val transparentColors = Color.White
        private val plainBlack = Color.Black
        val whiteColor = Color.White
        val orangeColor = Color(0xFFFF7620)
        val lightPink = Color(0xFFFF7F22)
        val lightOrange = Color(0xFFFF2D00)
        /**
         * Aliases placeholderColor. mutedTextColor repeats the same value as its own literal, so
         * it does not follow edits to placeholderColor.
         */
        val primaryColor = placeholderColor
        private val plainWhite = Color.White
        val transparentColor = Color.Transparent
        /**
         * Repeats the literal values of linkColor and chipColor instead of referencing them.
         * Editing either color changes headerGradient but leaves this list as it is.
         */
        val headerGradientColors = listOf(Color(0xFF611DEE), Color(0xFF9849D7))
        /**
         * Both stops are Color.Transparent, so any brush built from this list draws nothing
         * visible.
         */
        val gradientColors = listOf(transparentColor, transparentColor)

        /** Indicator color for a presence status label. */
        fun statusColor(status: String): Color {
            // Shared by the offline branch and the fallback, so unknown labels get the same grey
            // as offline ones.
            val defaultColor = Color(0xFFA6A6A6)
            // The first match wins. "Busy" is tested before the label sets, so it is amber even if
            // a set also holds it. "InCall" is red only when neither set contains it, and any
            // other string, empty included, gets grey.
            return when {
                status == "Busy" -> Color(0xFFFFA000)
                status in PresenceLabels.onlineLabels -> Color(0xFF2CD101)
                status in PresenceLabels.offlineLabels -> defaultColor
                status == "InCall" -> Color.Red
                else -> defaultColor
            }
        }

        /**
         * A getter, so each read builds a new Brush from linkColor at the top to chipColor at the
         * bottom. This equals typeGradient for any non-secondary style.
         */
        val headerGradient: Brush
            get() = Brush.verticalGradient(
                colors = listOf(linkColor, chipColor)
            )

        // Secondary buttons use the same gradient at 60% opacity.
        fun typeGradient(type: ButtonStyle): Brush = Brush.verticalGradient(
            colors = listOf(
                if (type == ButtonStyle.secondary) linkColor.copy(alpha = 0.6f) else linkColor,
                if (type == ButtonStyle.secondary) chipColor.copy(alpha = 0.6f) else chipColor,
            )
        )

        /**
         * Built again on each read, with the first color at the top and the second at the bottom.
         */
        val errorGradient: Brush
            get() = Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFE972A),
                    Color(0xFFEB2416),
                )
            )

        /**
         * Has the same shape as errorGradient with its own two stops, and a new Brush on every
         * read.
         */
        val warningGradient: Brush
            get() = Brush.verticalGradient(
                colors = listOf(
                    Color(0xFFFFC251),
                    Color(0xFFED7E31),
                )
            )
    }
}
