/*
 * Renders one story page of the broadcaster pager. It stacks a video player, a right-side panel
 * with follow, call and profile actions, and bottom details. The story is looked up by page number
 * in the repository's story list, while itemIndex is fixed when the object is built.
 */
package app.broadcaster

import android.net.Uri

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment

import app.route.Navigator
import app.route.Route
import app.user.CallStateHolder

import com.lanrezo.data.arguments.CallArguments
import com.lanrezo.data.arguments.CallTypeEnum
import com.lanrezo.data.arguments.ChannelBroadcaster

import ui.theme.checkAgroPermission

class VideoPageContent(
    private val pagerState: PagerState,
    private val pageState: MutableIntState,
    private val itemIndex: Int,
    private val viewModel: BroadcasterViewModel
) {
    @Composable
    fun renderPage(pagerScope: PagerScope, page: Int) {
        // Indexes the list directly, so page must lie within the stories list.
        val item = BroadcasterWallRepository.stories[page]
        val mediaUrl = item.videoPaths?.firstOrNull()?.mediaUrl ?: ""
        // Wraps starting a private call to this story's broadcaster in the permission check
        // helper. The panel's call action invokes the returned function.
        val function = checkAgroPermission {
            CallStateHolder.startCall2(
                CallArguments(ChannelBroadcaster.fromBroadcasterItem(item), CallTypeEnum.private_, 4)
            )
        }
        // Plays only on the visible page while the screen is resumed.
        val isActive = pagerState.currentPage == page && pageState.intValue == 1
        Box(contentAlignment = Alignment.TopStart) {
            VideoPlayer(
                Uri.parse(mediaUrl),
                page,
                isActive
            )
            showRight(
                item,
                itemIndex,
                { viewModel.toggleFollow() },
                { function() }
            ) {
                // The profile action opens the user detail route for this story's user.
                Navigator.navigateTo(
                    Route.UserDetail.routeForUser(
                        item.userId
                    )
                )
            }
            showBottom(item)
        }
    }
}
