package ui.theme

/**
 * This is the dismiss action for the agro settings dialog. It opens the app details settings.
 */
object AgroRationaleAction : () -> Unit {
    override fun invoke() {
        com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings()
    }
}
