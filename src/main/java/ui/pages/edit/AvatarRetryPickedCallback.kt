package ui.pages.edit

import android.net.Uri

class AvatarRetryPickedCallback(
    private val model: EditViewModel
) : (Uri) -> Unit {
    fun onAvatarPicked(uri: Uri) {
        fun perform() {
            model.uploadAvatar(uri)
        }
        // Does the same as the first pick: add the media, then upload through the callback.
        model.addUserMedia(uri, ::perform, isPhoto = false)
    }

    override fun invoke(uri: Uri) {
        onAvatarPicked(uri)
    }
}
