/*
 * Shared helpers for string and number conversion, reading fields from three message types, themed
 * Compose backgrounds, debounced taps, drawable backgrounds, locale switching and list-scroll
 * checks. Most are stateless. The one shared state is the last accepted click time, which every
 * clickableNoRipple modifier uses. App-wide resources are reached through Utils.getApp().
 */
package app.support

import android.content.Context
import android.graphics.Rect
import android.os.LocaleList
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.lanrezo.MainActivity
import com.lanrezo.data.models.rongcloud.HyperLinkMsg
import com.lanrezo.data.models.rongcloud.NoneFlagMsg
import com.lanrezo.data.models.rongcloud.SingleJsonMsg
import app.data.translate.LanguageManager
import io.rong.imlib.model.MessageContent
import java.net.URLEncoder
import java.util.Locale
import ui.theme.ThemeColors

fun String.ensureLeadingSlash(): String =
    if (startsWith("/")) this else "/$this"

// Inserts sub at the given index
fun String.insertAt(sub: String, index: Int): String {
    // index must lie in 0..length or substring throws. For example, "abc".insertAt("X", 1) gives
    // "aXbc", and index 3 appends to give "abcX".
    var result = substring(0, index) + sub
    if (index < length) {
        result += substring(index)
    }
    return result
}

/**
 * Only the three listed message types carry content. Any other MessageContent, or a null field,
 * yields an empty string, and getContentType2 and getExtra2 work the same way.
 */
fun MessageContent.getContent2(): String {
    return when (this) {
        is NoneFlagMsg -> this.content
        is HyperLinkMsg -> this.content
        is SingleJsonMsg -> this.content
        else -> null
    }?:""
}

fun MessageContent.getContentType2(): String {
    return when (this) {
        is NoneFlagMsg -> this.contentType
        is HyperLinkMsg -> this.contentType
        is SingleJsonMsg -> this.contentType
        else -> null
    }?:""
}

fun MessageContent.getExtra2(): String {
    return when (this) {
        is NoneFlagMsg -> this.extra
        is HyperLinkMsg -> this.extra
        is SingleJsonMsg -> this.extra
        else -> null
    }?:""
}

fun Any?.toInt(): Int {
    if (this == null) return 0
    return this.toString().toDouble().toInt() // handles "0.00", 0.0, "0", etc.
}

fun Any?.toLong(): Long {
    if (this == null) return 0
    return this.toString().toDouble().toLong() // handles "0.00", 0.0, "0", etc.
}

/**
 * Uses the same parsing as toLong but returns text, so 12.7 gives "12".
 */
fun Any?.toLongString(): String {
    if (this == null) return "0"
    return this.toString().toDouble().toLong().toString() // handles "0.00", 0.0, "0", etc.
}

fun String.isHttpUrl(): Boolean {
    return this.startsWith("http://") || this.startsWith("https://")
}

fun Int?.formatCount(): String {
    return when {
        this == null -> "0"
        // Integer division truncates, so 1500 gives "1 K" and 2999 gives "2 K". The test is
        // strict, so exactly 1000 stays "1000".
        this > 1000 -> "${this / 1000} K"
        else -> this.toString()
    }
}

/**
 * Uses form encoding, so spaces become "+".
 */
fun Any.urlEncode(): String =
    URLEncoder.encode(this.toString(), "UTF-8")

fun Modifier.withRoundedBackground(
    corner: Int
): Modifier = this.then(
    Modifier.background(
        brush = ThemeColors.headerGradient,
        shape = RoundedCornerShape(corner)
    )
)

fun Modifier.withGradientBackground(
    corner: Int
): Modifier = this.then(
    Modifier.background(
        brush = Brush.verticalGradient(listOf(ThemeColors.onPrimary,ThemeColors.highlight)),
        shape = RoundedCornerShape(corner)
    )
)

/**
 * The current user's bubble has a square top-end corner and uses the gradient. Other bubbles have
 * a square top-start corner on the overlay color.
 */
fun Modifier.withCardBackground(
    isCurrentUser: Boolean
): Modifier = this.then(
    if (isCurrentUser) {
        Modifier.background(
            brush = Brush.verticalGradient(listOf(ThemeColors.onPrimary,ThemeColors.highlight)),
            shape = RoundedCornerShape(topStart = 18.dp, bottomStart = 18.dp, bottomEnd  = 18.dp)
        )
    } else {
        Modifier.background(
            color = ThemeColors.overlayColor,
            shape = RoundedCornerShape(bottomStart = 18.dp, topEnd  = 18.dp, bottomEnd  = 18.dp)
        )
    }
)

// util funcs
fun Context.applyDefaultLocale() : Context{
    val locale_ = LanguageManager.currentLocale()
    return applyLocale(locale_)
}

/**
 * Changes the JVM default locale and this context's resource configuration in place, then returns
 * the same context. The configuration's direction follows the locale, but only Arabic switches
 * MainActivity's decor view to right-to-left.
 */
fun Context.applyLocale(locale_: Locale): Context {
    Locale.setDefault(locale_)
    val r = resources
    val c = r.configuration
    val l = LocaleList(locale_)
    c.setLocales(l)
    AppLogger.debug("applyLocale:${locale_.language},${locale_.country}")
    c.setLayoutDirection(locale_)
    r.updateConfiguration(c, r.displayMetrics)

    if (this is MainActivity){
        this.window.decorView.layoutDirection = if(locale_.language == "ar") {View.LAYOUT_DIRECTION_RTL} else {View.LAYOUT_DIRECTION_LTR}
    }
    return this
}

/**
 * The drawable is fetched on every draw pass and stretched to the full draw size. A null drawable
 * draws nothing.
 */
fun Modifier.drawBehindDrawable(resId: Int): Modifier = this.drawBehind {
    val canvas = drawContext.canvas
    val drawable = ContextCompat.getDrawable(Utils.getApp(), resId)
    drawable?.let {
        it.bounds = Rect(0, 0, size.width.toInt(), size.height.toInt())
        it.draw(canvas.nativeCanvas)
    }
}

/**
 * This file-level value is shared by every clickableNoRipple modifier, so a tap on one element
 * blocks taps on any other for 500 ms.
 */
private var lastClickTime = 0L

fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }

    clickable(
        interactionSource = interactionSource,
        indication = null
    ){
        val now = System.currentTimeMillis()
        // A rejected click does not update the time, so the 500 ms window always counts from the
        // last accepted click.
        if (now - lastClickTime < 500) return@clickable // debounce threshold
        lastClickTime = now
        onClick()
    }
}
/**
 * Returns true when the last visible index equals totalItemsCount - offset, so with 20 items and
 * offset 1 that is index 19. An empty list gives false, as does a last visible index of 0.
 */
fun LazyListState.isNearBottom(offset: Int = 1): Boolean {
    val last = layoutInfo.visibleItemsInfo.lastOrNull()
    return if (last?.index == 0) false else last?.index == layoutInfo.totalItemsCount - offset
}

/**
 * Applies the same rule as isNearBottom to staggered grids.
 */
fun LazyStaggeredGridState.isNearBottomStaggered(offset: Int = 1): Boolean {
    val last = layoutInfo.visibleItemsInfo.lastOrNull()
    return if (last?.index == 0) false else last?.index == layoutInfo.totalItemsCount - offset
}

fun Any.toJson2(): String {
    return GsonUtils.toJson(this)
}


/**
 * Multiplies by the screen density, so 16 dp at density 2.75 gives 44 px.
 */
fun dpToPx(dp: Float): Float {
    val density = Utils.getApp().resources.displayMetrics.density
    return dp * density
}

fun getStringResource(resId: Int): String {
    return Utils.getApp().getString(resId)
}

/** Scrolls the list to its first item; false when it is already there. */
fun scrollToTop(state: LazyListState): Boolean {
    // The list counts as already at the top only when both the index and the pixel offset are
    // zero. The jump is requested for the next layout and is not animated.
    if (state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0) return false
    state.requestScrollToItem(0)
    return true
}
