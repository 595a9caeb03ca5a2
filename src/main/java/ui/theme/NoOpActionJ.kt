/*
 * Single shared instance of a callback whose invoke has no effect.
 */
package ui.theme

internal object NoOpActionJ : () -> Unit {
    override fun invoke() = Unit
}
