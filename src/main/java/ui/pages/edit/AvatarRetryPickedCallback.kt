/*
 * Picked-image callback that adds the image to the model's media with needsCommit false, passing
 * that image's upload as the callback.
 */
package ui.pages.edit

import com.lanrezo.ui.pages.edit.EditViewModel

import android.net.Uri

class AvatarRetryPickedCallback(
    private val model: EditViewModel
) : (Uri) -> Unit {
    fun onAvatarPicked(uri: Uri) {
        fun perform() {
            model.uploadMedia(uri)
        }
        model.addUserMedia(uri, ::perform, needsCommit = false)
    }

    override fun invoke(uri: Uri) {
        onAvatarPicked(uri)
    }
}
