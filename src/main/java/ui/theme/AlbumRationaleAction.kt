package ui.theme

/**
 * This is the dismiss action for the album settings dialog. It calls n_2.b() with no arguments.
 */
object AlbumRationaleAction : () -> Unit {
    override fun invoke() {
        com.blankj.utilcode.util.n_2.b()
    }
}
