/*
 * Holds an optional avatar image Uri, null by default.
 */
package ui.pages.edit

import android.net.Uri

data class PhoneOptionState(
    val avatarUri: Uri? = null
)
