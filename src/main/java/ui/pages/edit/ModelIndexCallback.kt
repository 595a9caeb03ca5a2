/*
 * Deletes the media item at the index fixed at construction, ignoring the passed Int.
 */
package ui.pages.edit

import com.lanrezo.ui.pages.edit.EditViewModel

class ModelIndexCallback(
    private val model: EditViewModel,
    private val index: Int
) : (Int) -> Unit {
    override fun invoke(ignored: Int) {
        model.deleteMedia(index)
    }
}
