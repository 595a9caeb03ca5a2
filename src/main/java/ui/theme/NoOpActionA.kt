/*
 * Singleton zero-argument callback whose invocation has no effect and returns Unit.
 */
package ui.theme

internal object NoOpActionA : () -> Unit {
    override fun invoke() = Unit
}
