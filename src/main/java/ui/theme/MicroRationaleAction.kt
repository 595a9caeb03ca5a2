package ui.theme

/**
 * This is the dismiss action for the microphone settings dialog. It opens the app details
 * settings.
 */
object MicroRationaleAction : () -> Unit {
    override fun invoke() {
        com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings()
    }
}
