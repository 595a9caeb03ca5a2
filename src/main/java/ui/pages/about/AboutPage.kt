/*
 * Builds the About screen: a Scaffold whose top bar and content come from AboutPageSingletons, and
 * LegalLinks. LegalLinks lays out the app logo, the app name with its version, and two rows that
 * can be tapped. Each tap, including one on the logo, is handed to a callback, so the caller
 * decides what happens.
 */
package ui.pages.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.support.clickableNoRipple
import com.blankj.utilcode.util.AppUtils
import com.lanrezo.R
import ui.theme.ThemeColors

@Composable
fun AboutPage() {
    // Both slots take composables built by AboutPageSingletons, not lambdas written here. The
    // content slot's composable receives the Scaffold's inner PaddingValues.
    Scaffold(topBar = AboutPageSingletons.getAboutTitleComposable(), content = AboutPageSingletons.getLegalLinksComposable())
}

/** App logo and version, then the Terms and Privacy rows; the logo runs onLogo. */
@Composable
fun LegalLinks(contentPadding: PaddingValues, onTerms: () -> Unit, onPrivacy: () -> Unit, onLogo: () -> Unit) {
    // The Scaffold's contentPadding is applied before the 16 dp side padding, so the column sits
    // clear of the top bar and also keeps its own margins.
    Column(
        Modifier.fillMaxSize().padding(contentPadding).padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(40.dp))
        Image(painterResource(R.mipmap.ic_app_logo), "logo", Modifier.size(80.dp).clickableNoRipple(onLogo))
        Spacer(Modifier.height(10.dp))
        val style = TextStyle(color = ThemeColors.whiteColor, fontSize = 16.sp)
        // The title is the app_name string, then " V", then the version name that AppUtils reads
        // from the installed package when this runs.
        Text(stringResource(R.string.app_name) + " V" + AppUtils.getAppVersionName(), style = style)
        Spacer(Modifier.height(30.dp))
        // Each pair joins a string resource id to its callback, so one Row template serves both
        // rows. The list order is the order on screen: Terms first, then Privacy.
        listOf(R.string.tnc to onTerms, R.string.privacy_policy to onPrivacy).forEach { (title, action) ->
            Row(
                Modifier.padding(vertical = 5.dp).fillMaxWidth().background(ThemeColors.overlayColor, RoundedCornerShape(8.dp))
                    .clickableNoRipple(action).padding(15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(stringResource(title), style = style)
                // A null content description marks the arrow as decorative, so accessibility
                // services skip it.
                Image(painterResource(R.drawable.ic_arrow_right), null, Modifier.size(8.dp, 15.dp))
            }
        }
    }
}
