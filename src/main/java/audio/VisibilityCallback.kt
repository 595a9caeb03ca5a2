/*
 * Two callbacks with no arguments, one to show and one to hide.
 */
package audio

/** Shows or hides the playing indicator as AudioPlayer starts and stops. */
interface VisibilityCallback {
    fun show()
    fun hide()
}
