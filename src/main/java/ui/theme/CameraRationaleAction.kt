package ui.theme

/**
 * This is the dismiss action for the camera settings dialog. It opens the app details settings.
 */
object CameraRationaleAction : () -> Unit {
    override fun invoke() {
        com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings()
    }
}
