/*
 * Shared Compose building blocks for screens: a transparent-background Box wrapper, a back-press
 * guard that asks for a second press to exit, placeholder views for empty, error, no-data and
 * loading states, animated GIF rendering through a Coil loader, and a flag that tracks whether the
 * soft keyboard is showing. Each composable stands alone. Any state, such as the back-press flag,
 * scroll positions or the image loader, is remembered per call site, so two uses never share it.
 */
package ui.theme

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanrezo.R
import app.route.Navigator
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import app.support.ToastHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller's modifier comes first in the chain and the transparent background is appended after
 * it. Alignment, min-constraint propagation and content pass straight through to Box.
 */
@Composable
public fun BoxT(
  modifier: Modifier = Modifier,
  alignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  content: @Composable BoxScope.() -> Unit,
) {
  val defaultTransparent = Modifier.background(Color.Transparent)
  Box(modifier.then(defaultTransparent), alignment, propagateMinConstraints, content)
}

/**
 * The first back press while enabled is consumed: it sets the flag and shows a toast. While the
 * flag is true this handler is disabled, so a second press within two seconds falls through to
 * whatever back handling sits beneath it. With enabled false, nothing is intercepted.
 */
@Composable
public fun DoubleBackPressHandler(enabled: Boolean = true) {
  val scope = rememberCoroutineScope()
  val isBackPressed = remember { mutableStateOf(false) }

  // The handler's enabled state is recomputed on every recomposition, so setting the flag switches
  // it off until the delayed reset runs.
  BackHandler(enabled && !isBackPressed.value) {
    isBackPressed.value = true

    ToastHelper.showToast(R.string.press_back_again_to_exit)

    // Re-arm the handler after two seconds
    scope.launch {
      // The scope belongs to this composition. If the composable leaves the screen before the
      // delay ends, the reset coroutine is cancelled along with the remembered flag.
      delay(2000L)
      isBackPressed.value = false
    }
  }
}

@Composable
public fun Empty(padding: Dp = (-48).dp) {
  Box(
    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
    contentAlignment = Alignment.Center
  ) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
      modifier = Modifier.offset(y = padding)
    ) {
      Image(painter = painterResource(id = R.drawable.ic_empty), contentDescription = "empty")

      Spacer(modifier = Modifier.height(15.dp))

      // The 30sp size is larger than the 15sp used by the other placeholders in this file.
      Text(
        text = stringResource(id = R.string.no_data),
        style = TextStyle(
          color = Color(0xFFB3B3B5),
          fontSize = 30.sp,
          fontWeight = FontWeight.W600,
        )
      )
    }
  }
}

@Composable
public fun EmptyOfHourglass() {
  Box(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .background(ThemeColors.headerGradient),
    contentAlignment = Alignment.Center
  ) {
    Image(
      painter = painterResource(id = R.mipmap.user_details_empy),
      contentDescription = "empty",
      modifier = Modifier.width(181.dp).height(121.dp)
    )
  }
}

@Composable
public fun ErrorPage() {
  Scaffold(
    topBar = {},
    containerColor = ThemeColors.overlayColor,
    contentColor = ThemeColors.overlayColor,
    content = { ErrorWidget() }
  )
}

@Composable
public fun ErrorWidget(onRetry: (() -> Unit)? = null) {
  Box(
    modifier = Modifier.fillMaxSize(),
    contentAlignment = Alignment.Center
  ) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
      modifier = Modifier.offset(y = (-48).dp)
    ) {
      Image(painter = painterResource(id = R.drawable.ic_empty), contentDescription = "empty")

      Spacer(modifier = Modifier.height(15.dp))

      Text(
        text = stringResource(id = R.string.an_error_occurred),
        style = TextStyle(
          color = Color(0xFFB3B3B5),
          fontSize = 15.sp,
          fontWeight = FontWeight.W600,
          textAlign = TextAlign.Center
        )
      )

      // Here `it` is the non-null onRetry, so the spacer and button are emitted only in that case,
      // and tapping the button calls it.
      onRetry?.let {
        Spacer(modifier = Modifier.height(15.dp))

        Button(
          onClick = { it() },
          colors = ButtonColors(
            containerColor = ThemeColors.whiteColor,
            contentColor = ThemeColors.whiteColor,
            disabledContainerColor = ThemeColors.whiteColor,
            disabledContentColor = ThemeColors.whiteColor,
          )
        ) {
          Text(text = stringResource(R.string.refresh))
        }
      }
    }
  }
}

@Composable
public fun GifImage(
  resId: Int,
  modifier: Modifier = Modifier,
) {
  val ctx = LocalContext.current
  // An image loader built from the current context with a GIF decoder, passed through so the
  // resource can be rendered, animated, by OkImage.
  val loader = remember(ctx) {
    ImageLoader.Builder(ctx).components {
      // On API 28 and above the platform ImageDecoder-based decoder is used. Older versions fall
      // back to Coil's GifDecoder.
      if (Build.VERSION.SDK_INT >= 28) add(ImageDecoderDecoder.Factory()) else add(GifDecoder.Factory())
    }.build()
  }

  ImageComponents.OkImage(
    data = resId,
    modifier = modifier,
    imageLoader = loader
  )
}

@Composable
public fun Loading(@StringRes message: Int? = null) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(48.dp),
        color = Color.White
      )

      if (message != null) {
        Spacer(modifier = Modifier.height(10.dp))

        Text(
          text = stringResource(id = message),
          style = TextStyle(
            color = Color.White,
            fontSize = 18.sp,
          )
        )
      }
    }
  }
}

@Composable
public fun NoDataWidget() {
  Box(
    modifier = Modifier.fillMaxSize(),
    contentAlignment = Alignment.Center
  ) {
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
      modifier = Modifier.offset(y = (-48).dp)
    ) {
      Image(painter = painterResource(id = R.drawable.ic_empty), contentDescription = "empty")

      Spacer(modifier = Modifier.height(15.dp))

      Text(
        text = stringResource(id = R.string.no_data),
        style = TextStyle(
          color = Color(0xFFB3B3B5),
          fontSize = 15.sp,
          fontWeight = FontWeight.W600,
          textAlign = TextAlign.Center
        )
      )

      Spacer(modifier = Modifier.height(15.dp))

      Button(
        onClick = { Navigator.navigateHome() },
        colors = ButtonColors(
          containerColor = ThemeColors.whiteColor,
          contentColor = ThemeColors.whiteColor,
          disabledContainerColor = ThemeColors.whiteColor,
          disabledContentColor = ThemeColors.whiteColor,
        )
      ) {
        Text(text = stringResource(R.string.ok))
      }
    }
  }
}

@Composable
public fun keyboardAsState(): State<Boolean> {
  val bottom = WindowInsets.ime.getBottom(LocalDensity.current)

  // rememberUpdatedState hands back the same State object on every recomposition and only updates
  // its value, so holders of the returned State see the latest result.
  return rememberUpdatedState(newValue = bottom > 0)
}
