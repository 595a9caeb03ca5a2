/*
 * Sets the view model's current page to 1 on each invocation.
 */
package app.preview

class SeekToPageAction(private val viewModel: VideoPlayerViewModel) {
  operator fun invoke(index: Int) {
    viewModel.showPage(1)
  }
}
