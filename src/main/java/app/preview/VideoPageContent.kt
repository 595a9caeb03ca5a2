/*
 * Shows a VideoPlayer for the videoList URL at the page index, which must be in range.
 */
package app.preview

import android.net.Uri
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

class VideoPageContent(private val viewModel: VideoPlayerViewModel) {
  @Composable
  fun renderPage(scope: PagerScope, page: Int) {
    val url = viewModel.videoList[page]
    VideoPlayer(videoUrl = Uri.parse(url))
  }
}
