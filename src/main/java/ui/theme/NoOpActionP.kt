/*
 * Singleton callback whose empty invoke body does nothing when called.
 */
package ui.theme

internal object NoOpActionP : () -> Unit {
    override fun invoke() {
    }
}
