/*
 * Holds the dialog's target user, its visibility and the countdown seconds left.
 */
package app.calvelin

import com.lanrezo.data.models.UserInfo

data class TriggerCallState(
    val userInfo : UserInfo? = null,
    val triggerDialogVisible: Boolean = false,
    val triggerCallTime: Int = 25
)
