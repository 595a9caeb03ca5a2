/*
 * Builds the user detail page's lazy list as three items: a pager header, the basic user info, and
 * a padded column of profile sections. The class is a function object of type (LazyListScope) ->
 * Unit, so an instance can be passed wherever a LazyColumn content lambda is expected. All data
 * arrives through the constructor, so a new instance is needed to show new values.
 */
package app.ui.userdetail

import com.lanrezo.data.models.UserMedia

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lanrezo.data.models.BroadcasterExtraInfo
import com.lanrezo.data.models.GiftCountData
import com.lanrezo.data.models.UserInfo

internal class UserDetailLazyContent(
    private val pages: List<UserMedia>?,
    private val pagerState: PagerState,
    private val userDetailState: UserDetailState,
    private val pageIndex: MutableIntState,
    private val userInfo: UserInfo?,
    private val broadcasterInfo: BroadcasterExtraInfo,
    private val giftCount: GiftCountData,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Header with the pager
        lazyColumn.item {
            // pageIndex.intValue is read inside the item's composable, so a change to the index
            // recomposes this header item.
            Header(
                list = pages,
                pagerState = pagerState,
                pageIndex = pageIndex.intValue,
                uiState = userDetailState,
            )
        }

        // fixed content
        lazyColumn.item(key = "user-info") {
            // The spacer is emitted even when userInfo is null, so the 5dp gap stays.
            Spacer(Modifier.height(5.dp))
            if (userInfo != null) {
                BaseInfoOfUserDet(userInfo = userInfo)
            }
        }
        // This item and the header have no explicit key, so only "user-info" keeps a stable
        // identity if items are reordered.
        lazyColumn.item {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Sections appear top to bottom in call order; About and VideoList receive
                // userInfo even when it is null.
                ApplicableTags(extraInfo = broadcasterInfo)
                About(userInfo = userInfo)
                Box(Modifier.padding(top = 10.dp))
                VideoList(userInfo)
                Impression(broadcasterInfo)
                Gift(giftCount)
            }
        }
    }
}
