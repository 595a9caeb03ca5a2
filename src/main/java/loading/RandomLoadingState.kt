/*
 * Screen state meant for copy-based updates; when showTip is omitted, its string resource is
 * resolved at each construction.
 */
package loading

import app.support.getStringResource
import com.lanrezo.R
import com.lanrezo.data.models.UserInfo

data class RandomLoadingState(
    val broadcaster: UserInfo? = null,
    val connecting: Boolean = false,
    val isShowBackBtn: Boolean = true,
    val randomMissVisible: Boolean = false,
    val randomFailVisible: Boolean = false,
    val showTip: String = getStringResource(R.string.random_default_tip)
)
