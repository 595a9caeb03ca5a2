package app.ui.userdetail

import com.lanrezo.data.models.BroadcasterExtraInfo
import com.lanrezo.data.models.GiftCountData
import com.lanrezo.data.models.UserInfo

// User detail page: profile (cached, then fresh as extraUserInfo), broadcaster extras, gift counts, header fade by scroll.
data class UserDetailState(
    val userInfo: UserInfo? = null,
    val extraUserInfo: UserInfo? = null,
    val extraInfo: BroadcasterExtraInfo? = null,
    val giftCount: GiftCountData? = null,
    val isLoaded: Boolean = false,
    val scrollAlpha: Float = 0f,
    val scrollOffset: Int = 0,
    val firstVisibleIndex: Int = 0,
) {
    // Chat and report buttons need the profile.
    fun isActionVisible(): Boolean = userInfo != null
}
