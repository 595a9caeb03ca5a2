/*
 * Mutable holder for login status, token, user info and loading flag.
 */
package app.user

import com.lanrezo.data.models.UserInfo

data class UserState(
    var isFirstRegister: Boolean?,
    var userInfo: UserInfo?,
    var token: String?,
    var isLogin: Boolean,
    var userInfoLoading: Boolean
)
