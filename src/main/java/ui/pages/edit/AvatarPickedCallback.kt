package ui.pages.edit

import android.net.Uri

class AvatarPickedCallback(
    private val model: EditViewModel
) : (Uri) -> Unit {
    fun onAvatarPicked(uri: Uri) {
        fun perform() {
            model.uploadAvatar(uri)
        }
        // Media is added first, and the upload runs as the callback, with isPhoto false marking it
        // as the avatar.
        model.addUserMedia(uri, ::perform, isPhoto = false)
    }

    override fun invoke(uri: Uri) {
        onAvatarPicked(uri)
    }
}
