/*
 * Forwards a page index and label to the view model's label map.
 */
package app.preview

class LabelHandler(private val viewModel: VideoPlayerViewModel) {
  fun handleLabel(index: Int, label: String) {
    viewModel.setLabel(index, label)
  }
}
