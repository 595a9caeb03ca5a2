package ui.theme

/**
 * This is the dismiss action for the microphone settings dialog. It calls n_2.b() with no
 * arguments.
 */
object MicroRationaleAction : () -> Unit {
    override fun invoke() {
        com.blankj.utilcode.util.n_2.b()
    }
}
