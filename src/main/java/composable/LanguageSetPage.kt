/*
 * Lists the supported language codes, marks the active one, and asks for confirmation before
 * switching. Tapping a row only records the code as pending and opens the dialog. Confirming
 * copies it into the current state, applies it through LanguageManager with the Android context,
 * then navigates home. LanguageItem holds no state of its own and reports taps through its
 * callback.
 */
package composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.data.translate.LanguageManager
import app.route.Navigator
import app.support.clickableNoRipple
import com.lanrezo.R
import ui.theme.ConfirmDialog
import ui.theme.ThemeColors

@Composable
fun LanguageItem(
    item : String,
    selectLanguage : String,
    onLanguageSelected: (String) -> Unit
) = Box(
    modifier = Modifier
        .clickableNoRipple { onLanguageSelected(item) }
        .padding(horizontal = 16.dp, vertical = 7.dp)
) {
    // Selection is plain string equality between codes, so a row is marked only when its code
    // matches currentLanguage exactly.
    val isSelect = selectLanguage == item
    Box(
        modifier = Modifier
            .background(
                if (isSelect) ThemeColors.whiteColor.copy(alpha = 0.1f)
                else {
                    ThemeColors.overlayColor
                },
                RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 15.dp, vertical = 13.dp)
            .clip(RoundedCornerShape(8.dp)),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) lets the name fill the spare width, which pushes the check icon to the
            // end of the row.
            Text(text = LanguageManager.getLanguageDisplayName(item), modifier = Modifier.weight(1f))
            // The icon is drawn only on the selected row, so unselected rows have no trailing
            // image.
            if(isSelect) Image(painterResource(R.drawable.ic_set_select),"select")
        }
    }
}
@Composable
fun LanguageSetPage() {
    // The code is read once and remembered, so a language change made elsewhere while this page is
    // shown is not picked up here.
    var currentLanguage by remember { mutableStateOf(LanguageManager.currentLanguageCode()) }
    // Starts empty and is set by a tap just before the dialog is opened.
    var pendingLanguage by remember { mutableStateOf("") }
    val context = LocalContext.current
    // This is a plain MutableState rather than a delegate because ConfirmDialog takes the state
    // object itself as visible.
    val showConfirm = remember { mutableStateOf(false) }
    // If the dialog is dismissed, pendingLanguage keeps the tapped code but currentLanguage and
    // the marked row stay unchanged.
    ConfirmDialog(
        message = stringResource(R.string.change_lan_confirm),
        onConfirm = {
            currentLanguage = pendingLanguage
            LanguageManager.setLanguage(currentLanguage, context)
            Navigator.navigateHome()
        },
        visible = showConfirm
    )
    
    Scaffold(
        topBar = LanguageSetComposables.languageSetLambda
    ) { contentPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
        ) {
            // The list is looked up by index, so the count and each entry come from the same
            // supportedLanguages list.
            items(LanguageManager.supportedLanguages.size) { index ->
                LanguageItem(
                    item = LanguageManager.supportedLanguages[index],
                    selectLanguage = currentLanguage,
                    onLanguageSelected = { selectedLang ->
                        pendingLanguage = selectedLang
                        showConfirm.value = true
                    }
                )
            }
        }
    }
}
