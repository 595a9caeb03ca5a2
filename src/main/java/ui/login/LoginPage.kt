/*
 * Shows the login screen: a full-screen background image with a fast-login button, an accept-terms
 * toggle and a line of tappable terms and privacy links near the bottom. The accepted flag is read
 * from the view model's loginIsChecked flow. When the flag is true, the button starts login
 * directly. Otherwise it raises showTerms, which shows a confirm dialog whose confirm action sets
 * the flag and then starts login. TermsText builds the link line and, on a tap, checks
 * connectivity before navigating to a web view route.
 */
package ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.route.Navigator
import app.route.Route
import app.support.AppLogger
import app.support.ToastHelper
import app.support.getStringResource
import apierror.NetworkMonitor
import com.lanrezo.R
import com.lanrezo.ui.pages.login.LoginViewModel
import ui.theme.AppTextButton
import ui.theme.ThemeColors
import ui.theme.ConfirmDialog

@Composable
fun LoginPage(model: LoginViewModel = hiltViewModel()) {

    // collectAsState recomposes the page whenever the flow emits. Every check below compares with
    // == true, so a null value counts the same as false, meaning not accepted.
    val state by model.loginIsChecked.collectAsState()

    // remember keeps the dialog flag across recompositions. The MutableState itself, not its
    // value, is passed to ConfirmDialog as visible.
    val showTerms = remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(R.mipmap.bg_splash),
            contentDescription = "splash",
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(vertical = 0.dp, horizontal = 0.dp)
                .background(Color.White),
            contentScale = ContentScale.FillBounds,
        )


        // Aligned to BottomCenter of the outer Box, so the login controls sit 60dp above the
        // bottom edge, drawn over the background image.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 60.dp)
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {



                // Login goes ahead without the dialog only when the terms are already accepted. In
                // every other case the button just opens the dialog.
                AppTextButton(
                    text = stringResource(R.string.fast_login),
                    onClick = {
                        if (state == true) {
                            model.startLogin()
                        } else {
                            showTerms.value = true
                        }
                    },
                )
                Spacer(Modifier.height(10.dp))


                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment =Alignment.Top
                ) {
                    // The toggle sends the negation of the current value. With state null, !(null
                    // == true) gives true, so the first tap accepts. The scale and size modifiers
                    // shrink the button to sit beside the text.
                    RadioButton(
                        selected = state == true,
                        onClick = {
                            model.setLoginIsChecked(!(state == true))
                        },
                        Modifier
                            .padding(top = 4.dp)
                            .scale(0.6f)
                            .size(12.dp),
                        colors = RadioButtonDefaults.colors(
                            selectedColor = ThemeColors.whiteColor,
                            unselectedColor = ThemeColors.whiteColor
                        )
                    )
                    TermsText()
                }

            }
        }
    }



    // Asks to accept the terms; confirming accepts them and logs in
    ConfirmDialog(
        title = stringResource(R.string.text_terms_title),
        message = stringResource(R.string.text_terms),
        onConfirm = {
            model.setLoginIsChecked(true)
            model.startLogin()
        },
        visible = showTerms
    )
}

@Composable
fun TermsText() {
    // Each link string is both the visible text and the annotation tag. A tap is matched by
    // comparing annotation.item with these two values.
    val termsUrl = stringResource(R.string.text_terms_step_2)
    val privacyUrl = stringResource(R.string.text_terms_step_4)


    val annotatedString = buildAnnotatedString {


        // White plain-text spans alternate with gradientEnd-colored link spans, in this order:
        // step 1, terms link, step 3, privacy link.
        withStyle(style = SpanStyle(color = Color.White, fontSize = 14.sp)) {
            append(stringResource(R.string.text_terms_step_1))
        }
        // Clickable link, tagged with its own text
        withStyle(style = SpanStyle(color = ThemeColors.gradientEnd, fontSize = 14.sp)) {
            // The annotation covers the link text appended after it, so a tap offset inside that
            // text finds this annotation.
            pushStringAnnotation(tag = termsUrl, annotation = termsUrl)
            append(termsUrl)
        }


        withStyle(style = SpanStyle(color = Color.White, fontSize = 14.sp)) {
            append(stringResource(R.string.text_terms_step_3))
        }
        // Clickable link, tagged with its own text
        withStyle(style = SpanStyle(color = ThemeColors.gradientEnd, fontSize = 14.sp)) {
            pushStringAnnotation(tag = privacyUrl, annotation = privacyUrl)
            append(privacyUrl)
        }
    }

    // getStringAnnotations(offset, offset) returns the annotations covering the tapped character.
    // A tap on plain text finds none, so nothing happens.
    ClickableText(
        text = annotatedString,
        modifier = Modifier.padding(horizontal = 10.dp),
        onClick = { offset ->
            val annotation =
                annotatedString.getStringAnnotations(start = offset, end = offset).firstOrNull()
            if (annotation != null) {
                AppLogger.error("Clicked on ${annotation.item}")
                // When offline, only a toast is shown, and the handler returns before any
                // navigation.
                if (!NetworkMonitor.isConnected()) {
                    ToastHelper.showToast(R.string.network_not_connected)
                    return@ClickableText
                }
                // Opens the terms page in the web view route, with a localized title. The privacy
                // check below works the same way for the other link.
                if (annotation.item == termsUrl) {
                    Navigator.navigateTo(
                        Route.WebView.buildRoute(
                            url = "https://h5.app.example/termConditions.html",
                            title = getStringResource(R.string.tnc)
                        )
                    )
                }
                if (annotation.item == privacyUrl) {
                    Navigator.navigateTo(
                        Route.WebView.buildRoute(
                            url = "https://h5.app.example/privacyPolicy.html",
                            title = getStringResource(R.string.privacy_policy)
                        )
                    )
                }
            }
        }
    )

}
