/*
 * Loads images through Coil's AsyncImage for Compose. CircleImage builds a square, fully rounded,
 * optionally bordered, clickable modifier and passes the url to OkImage with crop scaling. OkImage
 * picks one of two request setups. With a caller-supplied ImageLoader, it uses a crossfading
 * request on that loader. Otherwise it uses Coil's default loader with cache keys from the data's
 * string form, no crossfade, and the hardware-bitmap flag.
 */
package ui.theme

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import app.support.clickableNoRipple
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.lanrezo.R

object ImageComponents {
    @Composable
    fun CircleImage(
        url: String,
        size: Dp,
        onClick: () -> Unit = {},
        placeholder : Painter = painterResource(id = R.mipmap.user_details_empy),
        error : Painter = painterResource(id = R.mipmap.user_details_empy),
        borderWidth: Dp? = null,
        allowHardware: Boolean = true,
    ) {
        // Clipping a size-by-size box with corner radius size/2 gives a circle; for example, a
        // 48.dp box with 24.dp corners.
        var modifier = Modifier
            .width(size)
            .height(size)
            .clip(RoundedCornerShape(size/2))
        // A white border is added only when a width is given, and it is chained after the clip so
        // it follows the circle.
        borderWidth?.let {
            modifier = modifier.border(it, Color.White, CircleShape)
        }
        // Clicks are handled without a ripple, and the default onClick does nothing.
        OkImage(
            data = url,
            modifier = modifier.clickableNoRipple { onClick.invoke() },
            contentScale = ContentScale.Crop,
            contentDescription = "avatar_url",
            placeholder = placeholder,
            error = error,
            allowHardware = allowHardware
        )
    }
    @Composable
    fun OkImage(
        data: Any?,
        modifier : Modifier? = Modifier,
        contentScale : ContentScale = ContentScale.Fit,
        alignment : Alignment = Alignment.Center,
        contentDescription : String = "OkImage",
        imageLoader : ImageLoader? = null,
        placeholder : Painter ?= painterResource(id = R.mipmap.user_details_empy),
        error : Painter ?= null,
        allowHardware: Boolean = true,
    ){
        // This branch sets only the data and crossfade on the request, so the caller's loader
        // decides caching and bitmap settings.
        if (imageLoader!=null){
            val imageRequest = ImageRequest.Builder(LocalContext.current)
                .data(data)
                .crossfade(enable = true)
                .build()
            AsyncImage(
                modifier = modifier ?: Modifier,
                model = imageRequest,
                contentDescription = contentDescription,
                error = error,
                contentScale = contentScale,
                alignment = alignment,
                placeholder = placeholder,
                imageLoader = imageLoader
            )
        }else{
            // Both cache keys come from data.toString(), so equal strings share memory and disk
            // entries, and null data uses the key "null".
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(data)
                    .diskCacheKey(data.toString())
                    .memoryCacheKey(data.toString())
                    .allowHardware(allowHardware)
                    .networkCachePolicy(CachePolicy.ENABLED)
                    .crossfade(enable = false)
                    .build(),
                contentDescription = contentDescription,
                modifier = modifier ?: Modifier,
                error = error,
                contentScale = contentScale,
                alignment = alignment,
                placeholder = placeholder,
            )
        }
    }
}
