package ui.theme

/**
 * This is the dismiss action for the album settings dialog. It opens the app details settings.
 */
object AlbumRationaleAction : () -> Unit {
    override fun invoke() {
        com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings()
    }
}
