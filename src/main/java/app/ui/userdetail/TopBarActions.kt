/*
 * Adds the message and report buttons to the top bar's row, but only while the state reports
 * actions visible.
 */
package app.ui.userdetail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.support.clickableNoRipple
import com.lanrezo.R
import com.lanrezo.ui.pages.userdetail.UserDetailViewModel

@Composable
internal fun RowScope.TopBarActions(
    userDetailState: UserDetailState,
    model: UserDetailViewModel,
    showReportDialog: MutableState<Boolean>,
) {
    // When this is false nothing is emitted, not even the spacers, so the row keeps no trailing
    // gap.
    if (userDetailState.isActionVisible()) {
        TopCircleButtonOfDet(
            iconRes = R.drawable.ic_det_msg,
            contentDescription = "Detail message button.",
            iconSize = 24,
            Modifier.clickableNoRipple {
                model.openChat()
            },
        )
        Spacer(Modifier.width(10.dp))
        TopCircleButtonOfDet(
            iconRes = R.drawable.ic_det_repoter,
            contentDescription = "Detail report button.",
            iconSize = 24,
            Modifier.clickableNoRipple {
                // The dialog flag is passed as a callback; whether and when it is set to true is
                // left to the model.
                model.onReportClick {
                    showReportDialog.value = true
                }
            },
        )
        // This 16dp spacer follows the report button, leaving a gap after the last button.
        Spacer(Modifier.width(16.dp))
    }
}
