/*
 * Describes a loading dialog: whether it shows, its text resource, and how it dismisses.
 */
package ui.theme

import androidx.annotation.StringRes
import com.lanrezo.R

data class LoadingState(
    var isShowingDialog: Boolean,
    @StringRes val resId: Int = R.string.loading,
    val dismissOnBackPress: Boolean = false,
    val dismissOnClickOutside: Boolean = false
)
