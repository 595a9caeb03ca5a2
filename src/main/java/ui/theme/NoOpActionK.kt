/*
 * Singleton zero-argument function object that performs no action when called.
 */
package ui.theme

internal object NoOpActionK : () -> Unit {
    override fun invoke() = Unit
}
