/*
 * Holds the About page's title bar and legal-links content as composable lambdas, each created
 * once. Callers get the same instance on every call instead of a fresh lambda.
 */
package ui.pages.about

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanrezo.R
import ui.theme.AppBar

object AboutPageSingletons {

    private val aboutTitleComposable: @Composable () -> Unit = {
        AppBar(stringResource(R.string.about))
    }

    /**
     * Passes the terms, privacy and recharge action objects by reference, and forwards the
     * caller's content padding unchanged.
     */
    private val legalLinksComposable: @Composable (PaddingValues) -> Unit = { contentPadding ->
        LegalLinks(contentPadding, OpenTermsAction, OpenPrivacyAction, ShowRechargeDialogAction)
    }

    fun getAboutTitleComposable(): @Composable () -> Unit = aboutTitleComposable

    fun getLegalLinksComposable(): @Composable (PaddingValues) -> Unit = legalLinksComposable
}
