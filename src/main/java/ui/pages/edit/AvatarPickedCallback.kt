package ui.pages.edit

import com.lanrezo.ui.pages.edit.EditViewModel

import android.net.Uri

class AvatarPickedCallback(
    private val model: EditViewModel
) : (Uri) -> Unit {
    fun onAvatarPicked(uri: Uri) {
        fun perform() {
            model.uploadMedia(uri)
        }
        // Media is added first, and the upload runs as the callback, with needsCommit false holding it
        // as the avatar until submit.
        model.addUserMedia(uri, ::perform, needsCommit = false)
    }

    override fun invoke(uri: Uri) {
        onAvatarPicked(uri)
    }
}
