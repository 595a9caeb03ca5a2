/*
 * Seeds editable nickname, birthday and about fields from userInfo, using empty strings when it or
 * a field is null.
 */
package ui.pages.edit

import androidx.compose.runtime.mutableStateOf
import com.lanrezo.data.models.UserInfo

data class EditState(
    val userInfo: UserInfo?
) {
    val nicknameState = mutableStateOf(userInfo?.nickname ?: "")
    val birthdayState = mutableStateOf(userInfo?.birthday ?: "")
    val aboutState = mutableStateOf(userInfo?.about ?: "")
}
